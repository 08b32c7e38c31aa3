package de.jallefen.module.deviceserver.upload;

/**
 * The settings of an upload: packet size in bytes, how many packets may wait for their answer at
 * once (slots), how often an unanswered packet is sent again, the answer timeout in ms and whether
 * the device keeps its configuration.
 */
public class FUploadConfig {

	private boolean mKeepConfig;

	/**
	 * Stored as a byte, so at most 127. A negative count means no resends at all.
	 */
	private byte mMaxRetries;

	private int mPacketSize;

	/**
	 * A byte; FUpload takes any value below 1 as 1.
	 */
	private byte mSlots;

	/**
	 * In ms, counted from when each command is created, not from when its wait begins.
	 */
	private int mTimeout;

	public boolean isKeepConfig() {
		return mKeepConfig;
	}

	public void setKeepConfig(boolean pKeepConfig) {
		mKeepConfig = pKeepConfig;
	}

	public byte getMaxRetries() {
		return mMaxRetries;
	}

	public void setMaxRetries(byte pMaxRetries) {
		mMaxRetries = pMaxRetries;
	}

	public int getPacketSize() {
		return mPacketSize;
	}

	public void setPacketSize(int pPacketSize) {
		mPacketSize = pPacketSize;
	}

	public byte getSlots() {
		return mSlots;
	}

	public void setSlots(byte pSlots) {
		mSlots = pSlots;
	}

	public int getTimeout() {
		return mTimeout;
	}

	public void setTimeout(int pTimeout) {
		mTimeout = pTimeout;
	}
}
