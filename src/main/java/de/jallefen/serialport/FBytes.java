/*
 * Static helpers converting between strings, bytes, hex text and little-endian integers, with
 * UTF-8 as the only text encoding.
 */
package de.jallefen.serialport;

import java.io.UnsupportedEncodingException;

public class FBytes {

	private final static char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static byte[] stringToBytes(final String pString) {
		try {
			// Every Java platform must support UTF-8, so the empty fallback is not reached in
			// practice.
			return pString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new byte[0];
		}
	}

	public static String bytesToString(final byte[] pBuffer) {
		try {
			return new String(pBuffer, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public static String bytesToString(final byte[] pBuffer, int pOffs, int pLength) {
		try {
			return new String(pBuffer, pOffs, pLength, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	public static String bytesToHex(final byte[] pBuffer, final int pOffset, final int pLength) {
		StringBuilder s = new StringBuilder();
		for (int i = pOffset; i < pLength; i++) {
			byte b = pBuffer[i];
			// The unsigned shift and masks split each byte into two hex digits, so 0xA0 gives
			// "A0"; the loop treats pLength as an end index.
			s.append(HEX[(b >>> 4) & 0xf]).append(HEX[b & 0xf]);
		}
		return s.toString();
	}

	/**
	 * Writes the low pBits bits, most significant first: pNum 0x1ABC with 10 bits gives n=2 and
	 * b=2, so a partial digit 2, then B and C, giving "2BC".
	 */
	public static String numToHex(final int pNum, final int pBits) {
		if (pBits < 1) {
			return "";
		}
		StringBuilder s = new StringBuilder();
		int n = pBits / 4;
		int b = pBits % 4;
		if (b > 0) {
			s.append(HEX[(pNum >>> (4 * n)) & ((1 << b) - 1)]);
		}
		for (n--; n >= 0; n--) {
			s.append(HEX[(pNum >>> (4 * n)) & 0xf]);
		}
		return s.toString();
	}

	public static byte[] intTo4Byte(final int pInteger) {
		byte[] tByteArray = new byte[4];
		// Little-endian order, so 0x12345678 becomes 0x78, 0x56, 0x34, 0x12.
		tByteArray[0] = (byte) (pInteger & 0xff);
		tByteArray[1] = (byte) ((pInteger >> 8) & 0xff);
		tByteArray[2] = (byte) ((pInteger >> 16) & 0xff);
		tByteArray[3] = (byte) ((pInteger >> 24) & 0xff);
		return tByteArray;
	}

	public static byte[] intByte(final int pInteger) {
		byte[] tByteArray = new byte[1];
		tByteArray[0] = (byte) (pInteger & 0xff);
		return tByteArray;
	}

	public static byte[] intTwoByte(final int pInteger) {
		byte[] tByteArray = new byte[2];
		tByteArray[0] = (byte) (pInteger & 0xff);
		tByteArray[1] = (byte) ((pInteger >> 8) & 0xff);
		return tByteArray;
	}

	public static int byteArrayToInt(byte[] pBytes) {
		int tTmp = 0;
		for (int j = 0; j < pBytes.length; j++) {
			// Masking with 0xff stops a negative byte from sign-extending over the higher bits, so
			// 0x78, 0x56, 0x34, 0x12 rebuilds 0x12345678.
			tTmp |= (pBytes[j] & 0xff) << (j * 8);
		}
		return tTmp;
	}
}
