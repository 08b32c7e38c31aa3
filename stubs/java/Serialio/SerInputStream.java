/*
 * Stand-in for the Serialio library's SerInputStream (the commercial Serialio library is served by
 * no registry). Written from its caller FSerialPort, whose read thread blocks in read(byte[]) until
 * data comes and stops when read returns -1; the bytes come from jSerialComm through SerialPortLocal.
 */
package Serialio;

import java.io.IOException;
import java.io.InputStream;

public class SerInputStream extends InputStream {

	private final SerialPortLocal mPort;
	private volatile boolean mClosed;

	public SerInputStream(SerialPortLocal pPort) {
		mPort = pPort;
	}

	@Override
	public int read() throws IOException {
		byte[] tByte = new byte[1];
		return read(tByte, 0, 1) < 0 ? -1 : (tByte[0] & 0xFF);
	}

	/**
	 * Blocks until at least one byte came; returns -1 once the stream is closed, also while
	 * waiting.
	 */
	@Override
	public int read(byte[] pBuffer, int pOffset, int pLength) throws IOException {
		if (pLength == 0) {
			return 0;
		}
		while (!mClosed) {
			int tCount = mPort.read(pBuffer, pOffset, pLength);
			if (tCount > 0) {
				return tCount;
			}
		}
		return -1;
	}

	/**
	 * Ends the reads; the port stays open until SerialPortLocal.close.
	 */
	@Override
	public void close() {
		mClosed = true;
	}
}
