package de.jallefen.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class FStreamUtils {

	/**
	 * Copies everything pIn holds to pOut; neither stream is closed.
	 */
	public static void writeStream(InputStream pIn, OutputStream pOut) throws IOException {
		// Reads until the end of pIn.
		pIn.transferTo(pOut);
		// Pushes any buffered output through while pOut stays open.
		pOut.flush();
	}
}
