/*
 * The kinds of port a connection can use, each with a caption equal to its constant name and a
 * readable label for display.
 */
package de.jallefen.serialport;

public enum EPortTypes {

	SERIAL("SERIAL", "Serial Port"),
	UDP_CLIENT("UDP_CLIENT", "UDP Client"),
	UDP_SERVER("UDP_SERVER", "UDP Server"),
	TCP_CLIENT("TCP_CLIENT", "TCP Client"),
	TCP_SERVER("TCP_SERVER", "TCP Server");

	private String mCaption = "";
	private String mReadableCaption = "";

	private EPortTypes(String pCaption, String pReadableCaption) {
		mCaption = pCaption;
		mReadableCaption = pReadableCaption;
	}

	public String getCaption() {
		return mCaption;
	}

	public String getReadableCaption() {
		return mReadableCaption;
	}

	/**
	 * Case-insensitive lookup by caption, so "udp_client" gives UDP_CLIENT; a null or unknown name
	 * gives null.
	 */
	static public EPortTypes value(String pName) {
		if (pName != null) {
			for (EPortTypes tType : EPortTypes.values()) {
				if (tType.getCaption().toLowerCase().equals(pName.toLowerCase())) {
					return tType;
				}
			}
		}
		return null;
	}

	/**
	 * Captions in declaration order, starting with SERIAL.
	 */
	static public String[] valuesAsString() {
		String[] tValues = new String[EPortTypes.values().length];
		for (int i = 0; i < EPortTypes.values().length; i++) {
			tValues[i] = EPortTypes.values()[i].getCaption();
		}
		return tValues;
	}
}
