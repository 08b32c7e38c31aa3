package de.jallefen.project.workbench.util;

import de.jallefen.serialport.FByteParser;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * Thread that works off what its parser receives on a link: the parser only queues the bytes, the
 * thread offers each byte to {@link #handleByte(byte)} and collects the others into CRLF lines for
 * {@link #handleString(String)}. The caller starts the thread; it ends when interrupted.
 */
public abstract class FWorkerThread extends Thread {

	/**
	 * Unbounded, so consume() never blocks the link's thread.
	 */
	private final BlockingQueue<byte[]> mQueue = new LinkedBlockingQueue<byte[]>();
	private final FQueueParser mParser = new FQueueParser();

	public FWorkerThread() {
		super("FWorkerThread");
		// As a daemon it does not keep the JVM running when the application exits.
		setDaemon(true);
	}

	/**
	 * @return the consumer to add to the link the data comes from
	 */
	public FByteParser getParser() {
		return mParser;
	}

	/**
	 * @return true if the byte is used up and is not part of a line
	 */
	protected abstract boolean handleByte(byte pByte);

	/**
	 * @param pString a line without its CRLF
	 * @return true if the line is used up
	 */
	protected abstract boolean handleString(String pString);

	@Override
	public void run() {
		try {
			// Covers an interrupt that arrives between two take() calls. An interrupt while
			// waiting ends through the catch below.
			while (!isInterrupted()) {
				// Blocks until bytes arrive, so handleByte and handleString always run on this
				// thread.
				mParser.work(mQueue.take());
			}
		} catch (InterruptedException e) {
			// interrupted: the thread ends
		}
	}

	private class FQueueParser extends FByteParser {

		@Override
		public void consume(IoBuffer pBuffer) {
			// Copies the remaining bytes and advances the buffer's position, so the queue holds
			// its own array.
			byte[] tBytes = new byte[pBuffer.remaining()];
			pBuffer.get(tBytes);
			mQueue.add(tBytes);
		}

		private void work(byte[] pBytes) {
			for (byte tByte : pBytes) {
				parse(tByte);
			}
		}

		@Override
		public boolean useByte(byte pByte) {
			return handleByte(pByte);
		}

		@Override
		public boolean useString(String pString) {
			return handleString(pString);
		}
	}
}
