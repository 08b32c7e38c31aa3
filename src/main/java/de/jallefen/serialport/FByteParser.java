package de.jallefen.serialport;

import java.io.IOException;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * This class is a character parser.<br>
 * <br>
 * Incoming bytes are offered to {@link #useByte(byte)} and otherwise collected into CRLF terminated lines that are
 * passed to {@link #useString(String)}.<br>
 * <br>
 */
public abstract class FByteParser implements FDataConsumer {

	/**
	 * A line ends with carriage return followed by line feed.
	 */
	public final byte[] CRLF = { 0x0d, 0x0a };

	/*
	 * The data arrives in this buffer.
	 */
	private byte[] mBuffer;

	
	/*
	 * This tail is the current position of the parser. Always from left to write. After a buffer is decoded, this pointer
	 * is set to the leftmost position again.
	 */
	private int mTail = 0;

	/*
	 * The size of our binary buffer.
	 */
	private final int mSize;

	/*
	 * We receive this buffer from the sending side
	 */
	private IoBuffer mByteBuffer;

	/*
	 * data to the remote side.
	 */
	private final FLink mDownLink;

	/**
	 * Constructor
	 */
	public FByteParser() {
		mSize = 1024;
		mBuffer = new byte[mSize];
		mDownLink = new FLink(this);
	}

	public FLink getDownLink() {
		return mDownLink;
	}

	public void send(String pSend) throws IOException {
		mDownLink.send(FBytes.stringToBytes(pSend));

		/*
		 * If someone calls send, we clear the buffer.
		 */
		if (mByteBuffer != null) {
			mByteBuffer.clear();
		}
	}

	/**
	 * @see FDataConsumer#consume
	 * 
	 *      Comes from upLink. E.g. form a serial port.
	 */

	@Override
	public synchronized void consume(IoBuffer pBuffer) {
		// Keeps the buffer so that send can clear it. Bytes are parsed one by one and the buffer
		// is cleared when done.
		mByteBuffer = pBuffer;
		if (mByteBuffer != null) {
			while (mByteBuffer.hasRemaining()) {
				parse(mByteBuffer.get());
			}
			mByteBuffer.clear();
		}
	}

	/**
	 * This function should be overwritten by deriving class to handle data.
	 * 
	 * @param pByte
	 */
	public abstract boolean useByte(byte pByte);

	/**
	 * This function should be overwritten by deriving class to handle data.
	 * 
	 * @param pString
	 */
	public abstract boolean useString(String pString);

	/**
	 * This function collects the given byte into the line buffer. When the buffer ends with CRLF, the line without the
	 * delimiter is passed to {@link #useString(String)}.
	 * 
	 * @param pByte
	 */
	protected void parse(byte pByte) {
		// A byte that useByte accepts is not added to the line.
		if (useByte(pByte)) {
			return;
		}
		// If 1024 bytes have arrived without a consumed line, the line is dropped, and the byte
		// that would overflow it is dropped too.
		if (mTail <= mSize - 1) {
			mBuffer[mTail++] = pByte;
		} else {
			mTail = 0;
		}

		if (mTail < 2) {
			return;
		}

		// The line is passed to useString without its CRLF. If useString returns false the bytes
		// are kept and the next CRLF delivers them again with more text.
		if (mBuffer[mTail - 2] == CRLF[0] && mBuffer[mTail - 1] == CRLF[1]) {
			byte[] tBytes = new byte[mTail - 2];
			System.arraycopy(mBuffer, 0, tBytes, 0, mTail - 2);
			/* the buffer is reset only if the line was consumed */
			if (useString(FBytes.bytesToString(tBytes))) {
				mTail = 0;
			}

		}
	}
}
