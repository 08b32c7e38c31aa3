/*
 * Lists the stop bit choices, each with a display caption and a value that FSerialPort.openPort
 * passes to SerialConfig.setStopBits.
 */
package de.jallefen.serialport.serial;

public enum EStopBits {
	ONE(0, "1"),
	TWO(1, "2");

	private int mValue = 0;
	private String mCaption = "";

	private EStopBits(int pValue, String pCaption) {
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
	 * Index 0 holds "1" and index 1 holds "2", which matches each constant's value.
	 */
	public static String[] valuesAsString() {
		String[] tValues = new String[values().length];
		for (int i = 0; i < values().length; i++) {
			tValues[i] = values()[i].getCaption();
		}
		return tValues;
	}
}
