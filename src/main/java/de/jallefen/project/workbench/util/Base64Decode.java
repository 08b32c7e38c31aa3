package de.jallefen.project.workbench.util;

import java.util.Base64;

/**
 * Decodes Base64 text given as bytes; line breaks in the text are skipped.
 */
public class Base64Decode {

	/**
	 * @param pBytes the Base64 characters
	 * @return the bytes they stand for
	 * @throws IllegalArgumentException if the text is no valid Base64
	 */
	public static byte[] decode(byte[] pBytes) {
		// The MIME decoder ignores line breaks and other characters outside the Base64 alphabet
		// instead of rejecting them.
		return Base64.getMimeDecoder().decode(pBytes);
	}
}
