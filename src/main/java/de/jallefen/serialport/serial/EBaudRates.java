/*
 * Lists the selectable baud rates, each pairing a value index with a display caption.
 * FSerialPort.openPort passes the value to SerialConfig.setBitRate.
 */
package de.jallefen.serialport.serial;

public enum EBaudRates {
	BR_110(0, "110"),
	BR_150(1, "150"),
	BR_300(2, "300"),
	BR_600(3, "600"),
	BR_1200(4, "1200"),
	BR_2400(5, "2400"),
	BR_4800(6, "4800"),
	BR_9600(7, "9600"),
	BR_19200(8, "19200"),
	BR_38400(9, "38400"),
	BR_57600(10, "57600"),
	BR_115200(11, "115200"),
	BR_230400(12, "230400"),
	BR_460800(13, "460800");

	private int mValue = 0;
	private String mCaption = "";

	private EBaudRates(int pValue, String pCaption) {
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
	 * Captions come out in declaration order, and each value equals its ordinal, so the caption at
	 * index i belongs to value i.
	 */
	public static String[] valuesAsString() {
		String[] tValues = new String[values().length];
		for (int i = 0; i < values().length; i++) {
			tValues[i] = values()[i].getCaption();
		}
		return tValues;
	}
}
