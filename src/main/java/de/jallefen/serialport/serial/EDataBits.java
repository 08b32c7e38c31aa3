/*
 * Lists the data bit counts, each with a value that FSerialPort.openPort hands to
 * SerialConfig.setDataBits and a caption for display.
 */
package de.jallefen.serialport.serial;

public enum EDataBits {
	FIVE(0, "5"),
	SIX(1, "6"),
	SEVEN(2, "7"),
	EIGHTS(3, "8");

	private int mValue = 0;
	private String mCaption = "";

	private EDataBits(int pValue, String pCaption) {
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
	 * Values run 0 to 3 in declaration order, so the array index of each caption equals its value.
	 */
	public static String[] valuesAsString() {
		String[] tValues = new String[values().length];
		for (int i = 0; i < values().length; i++) {
			tValues[i] = values()[i].getCaption();
		}
		return tValues;
	}
}
