package de.jallefen.project.workbench.util;

import de.jallefen.serialport.FLink;

/**
 * Worker that takes binary frames from the FLink stream: a two-byte length followed by that many
 * bytes.
 */
public class FDecoder extends FWorkerThread {
	private static enum EDataMode {
		ASCII,
		BYTE1,
		BYTE2,
		CONTENT
	}

	private int mContentSize;
	private int mBytePtr;
	private byte[] mBinInput;
	private volatile byte[] mFrame;
	private EDataMode mDataMode;
	private final FLink mLink;
	
	public FDecoder(FLink pLink){
		super();
		// The mode starts as ASCII, so handleByte returns false for every byte until the mode is
		// set to BYTE1.
		setDataMode(EDataMode.ASCII);
		mLink = pLink;
		mLink.addConsumer(getParser());
	}

	@Override
	protected boolean handleByte(byte pByte) {
		// BYTE1/BYTE2 read a big-endian 16 bit content length, CONTENT collects that many bytes
		switch(getDataMode()){
			case ASCII : return false;
			case BYTE1 :
				// High byte first, e.g. 0x01 then 0x2C gives a length of 300.
				mContentSize = (pByte & 0xff) << 8;
				setDataMode(EDataMode.BYTE2);
				return true;
			case BYTE2 :
				mContentSize |= pByte & 0xff;
				// A length of 0 goes straight back to ASCII and collects no content.
				setDataMode(mContentSize > 0 ? EDataMode.CONTENT : EDataMode.ASCII);
				mBinInput = new byte[mContentSize];
				return true;
			case CONTENT:
				if(mBinInput == null) {
					mBinInput = new byte[mContentSize];
				}
				// The frame is handled at its last content byte, so the next byte is the next line's.
				if(mBytePtr < mContentSize) {
					mBinInput[mBytePtr++] = pByte;
				}
				if(mBytePtr == mContentSize) {
					mFrame = Base64Decode.decode(mBinInput);
					setDataMode(EDataMode.ASCII);
					reset();
				}
				return true;
			default:
				return false;
		}
	}

	@Override
	protected boolean handleString(String pString) {
		// A line mentioning gps.history.read announces a frame, as in FCommandParser.
		if (pString.toLowerCase().contains("gps.history.read")) {
			setDataMode(EDataMode.BYTE1);
		}
		return true;
	}

	/**
	 * @return the bytes of the last frame decoded, or null before the first
	 */
	public byte[] getFrame() {
		return mFrame;
	}
	
	/**
	 * Mode access is synchronized because it can be changed while the parser thread reads it.
	 */
	private final synchronized EDataMode getDataMode() {
		return mDataMode;
	}
	private final synchronized void setDataMode(EDataMode pDataMode) {
		this.mDataMode = pDataMode;
	}
	
	/**
	 * mBinInput is kept; BYTE2 allocates a new array for the next frame.
	 */
	private void reset() {
		mBytePtr = 0;
		mContentSize = 0;
	}

}
