/*
 * Lists the flow control choices, each with a value that FSerialPort.openPort hands to
 * SerialConfig.setHandshake and a display caption.
 */
package de.jallefen.serialport.serial;

public enum EFlowControl {
	NONE(0, "None"),
	XON(1, "XONXOFF"),
	XOFF(2, "CTSRTS");

	private int mValue = 0;
	private String mCaption = "";

	private EFlowControl(int pValue, String pCaption) {
		this.mValue = pValue;
		this.mCaption = pCaption;
	}

	public int getValue() {
		return this.mValue;
	}

	public String getCaption() {
		return this.mCaption;
	}

	/**
	 * Values run 0 to 2 in declaration order, so the array index of each caption equals its value.
	 */
	public static String[] valuesAsString() {
		String[] tValues = new String[values().length];
		for (int i = 0; i < values().length; i++) {
			tValues[i] = values()[i].getCaption();
		}
		return tValues;
	}
}
