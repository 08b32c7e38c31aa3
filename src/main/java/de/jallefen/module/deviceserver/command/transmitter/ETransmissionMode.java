package de.jallefen.module.deviceserver.command.transmitter;

import de.jallefen.module.deviceserver.upload.FUploadConfig;

/**
 * How data goes to a device, with the upload settings that suit it.
 */
public enum ETransmissionMode {

	/**
	 * Over the device's TCP session: packets of 512 bytes, one at a time, 10 s for each answer, 3
	 * retries, the device's configuration is not kept.
	 */
	TCP((byte) 1, 512, 10000, (byte) 3, false);

	private final byte mSlots;

	private final int mPacketSize;

	private final int mTimeout;

	/**
	 * These are retries after the first try, so TCP's 3 means a command is sent up to 4 times.
	 */
	private final byte mMaxRetries;

	private final boolean mKeepConfig;

	ETransmissionMode(byte pSlots, int pPacketSize, int pTimeout, byte pMaxRetries, boolean pKeepConfig) {
		mSlots = pSlots;
		mPacketSize = pPacketSize;
		mTimeout = pTimeout;
		mMaxRetries = pMaxRetries;
		mKeepConfig = pKeepConfig;
	}

	/**
	 * @return a new config with this mode's defaults, which the caller may change.
	 */
	public FUploadConfig getDefaultUploadConfig() {
		// Each call builds a new config, so a caller's changes never reach the mode or any other
		// caller.
		FUploadConfig tConfig = new FUploadConfig();
		tConfig.setSlots(mSlots);
		tConfig.setPacketSize(mPacketSize);
		tConfig.setTimeout(mTimeout);
		tConfig.setMaxRetries(mMaxRetries);
		tConfig.setKeepConfig(mKeepConfig);
		return tConfig;
	}
}
