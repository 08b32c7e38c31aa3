/*
 * Stand-in for the Serialio library's SerOutputStream (the commercial Serialio library is served by
 * no registry). Written from its caller FSerialPort; the bytes go to jSerialComm through
 * SerialPortLocal.
 */
package Serialio;

import java.io.IOException;
import java.io.OutputStream;

public class SerOutputStream extends OutputStream {

	private final SerialPortLocal mPort;
	private volatile boolean mClosed;

	public SerOutputStream(SerialPortLocal pPort) {
		mPort = pPort;
	}

	@Override
	public void write(int pByte) throws IOException {
		write(new byte[] { (byte) pByte }, 0, 1);
	}

	@Override
	public void write(byte[] pBuffer, int pOffset, int pLength) throws IOException {
		if (mClosed) {
			throw new IOException("Stream closed");
		}
		mPort.write(pBuffer, pOffset, pLength);
	}

	/**
	 * The port stays open until SerialPortLocal.close.
	 */
	@Override
	public void close() {
		mClosed = true;
	}
}
