package de.jallefen.serialport;

import java.util.Comparator;

/**
 * Orders strings by runs of digits and non-digits, with digit runs compared by value, so "COM2"
 * sorts before "COM10".
 */
public class FAlphaNumericComparator implements Comparator<String> {

	private char[] mNumbers = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };

	public FAlphaNumericComparator() {
	}

	/***
	 * Compare two given Strings.
	 */
	@Override
	public int compare(String pString1, String pString2) {
		int tThisMarker = 0;
		int tThisNumericChunk = 0;
		String tThisChunk = new String();
		int tThatMarker = 0;
		int tThatNumericChunk = 0;
		String tThatChunk = new String();

		// Stops when either string runs out. If one is a prefix of the other in chunks, the shorter
		// comes first, so "COM1" sorts before "COM1a".
		while ((tThisMarker < pString1.length()) && (tThatMarker < pString2.length())) {

			char thisCh = pString1.charAt(tThisMarker);
			char thatCh = pString2.charAt(tThatMarker);

			// Each pass takes one chunk from each string. The first character always fits an empty
			// chunk, so neither chunk is ever empty.
			tThisChunk = tThatChunk = "";
			while (tThisMarker < pString1.length() && inChunk(thisCh, tThisChunk)) {
				tThisChunk += thisCh;
				tThisMarker++;
				if (tThisMarker < pString1.length()) {
					thisCh = pString1.charAt(tThisMarker);
				}
			}
			while (tThatMarker < pString2.length() && inChunk(thatCh, tThatChunk)) {
				tThatChunk += thatCh;
				tThatMarker++;
				if (tThatMarker < pString2.length()) {
					thatCh = pString2.charAt(tThatMarker);
				}
			}

			boolean thisChunkType = isIn(tThisChunk.charAt(0), mNumbers) ? true : false;
			boolean thatChunkType = isIn(tThatChunk.charAt(0), mNumbers) ? true: false;

			// Comparison.
			int result = 0;
			// Digit chunks are parsed as int, so a run too long for an int throws
			// NumberFormatException. Leading zeros are ignored, so "07" equals "7".
			if (thisChunkType == true && thatChunkType == true) {
				// Both chunks are numeric -- compare by value.
				tThisNumericChunk = Integer.parseInt(tThisChunk);
				tThatNumericChunk = Integer.parseInt(tThatChunk);
				if (tThisNumericChunk < tThatNumericChunk) {
					result = -1;
				}
				if (tThisNumericChunk > tThatNumericChunk) {
					result = 1;
				}
			} else {
				// Non numeric chunks or mixed chunk types
				result = tThisChunk.compareTo(tThatChunk);
			}
			if (result != 0) {
				return result;
			}
		}
		return (pString1.length() - tThisMarker) - (pString2.length() - tThatMarker);
	}

	/***
	 * Determine if a character belongs to the given chunk:
	 * <ul>
	 * <li>Chunk is empty -> true</li>
	 * <li>Chunk is numeric and character is a digit -> true</li>
	 * <li>Chunk is non-numeric and character is not a digit -> true</li>
	 * <li>Otherwise -> false</li>
	 * </ul>
	 */
	private boolean inChunk(char pCh, String pString) {
		if (pString.length() == 0) {
			return true;
		}
		char s0 = pString.charAt(0);
		boolean tChunkType = false; // is number ?
		if (isIn(s0, mNumbers)) {
			tChunkType = true;
		}
		if (tChunkType == false && isIn(pCh, mNumbers)) {
			return false;
		}
		if (tChunkType == true && !isIn(pCh, mNumbers)) {
			return false;
		}
		return true;
	}

	/***
	 * Determine if a char is in the given char Array.
	 */
	private boolean isIn(char pCh, char[] pChars) {
		for (int i = 0; i < pChars.length; i++) {
			if (pCh == pChars[i]) {
				return true;
			}
		}
		return false;
	}

}
