package de.jallefen.serialport.serial;

/**
 * getValue() is the index passed to SerialConfig.setParity; NONE gives 0, the same value
 * FSerialPort's constructor uses as its default.
 */
public enum EParity {
	/**
	 * Values run from 0 to 4 in declaration order. The caption is the text shown to the user.
	 */
	NONE(0, "None"),
	ODD(1, "Odd"),
	EVEN(2, "Even"),
	MARK(3, "Mark"),
	SPACE(4, "Space");

	private int mValue = 0;
	private String mCaption = "";

	private EParity(int pValue, String pCaption) {
		this.mValue = pValue;
		this.mCaption = pCaption;
	}

	public int getValue() {
		return this.mValue;
	}

	public String getCaption() {
		return this.mCaption;
	}
}
