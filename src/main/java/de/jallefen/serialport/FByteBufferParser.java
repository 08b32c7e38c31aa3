package de.jallefen.serialport;

import java.io.IOException;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * Passes every received buffer unchanged to the subclass. Unlike FByteParser it does not split the
 * data into lines.
 */
public abstract class FByteBufferParser implements FDataConsumer {

	/*
	 * data to the remote side.
	 */
	private final FLink mDownLink;

	/**
	 * Constructor
	 */
	public FByteBufferParser() {
		mDownLink = new FLink(this);
	}

	public FLink getDownLink() {
		return mDownLink;
	}

	public void send(String pSend) throws IOException {
		mDownLink.send(FBytes.stringToBytes(pSend));
	}

	@Override
	public synchronized void consume(IoBuffer pBuffer) {
		useBuffer(pBuffer);
	}

	/**
	 * This function should be overwritten by deriving class to handle data.
	 * 
	 * @param pBuffer
	 */
	public abstract boolean useBuffer(IoBuffer pBuffer);

}
