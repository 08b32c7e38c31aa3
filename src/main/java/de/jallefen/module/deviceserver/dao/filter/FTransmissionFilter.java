package de.jallefen.module.deviceserver.dao.filter;

/**
 * Selects the transmissions of one device that arrived in a time span (ms since 1970, both ends
 * included).
 */
public class FTransmissionFilter {

	private final long mImei;

	private final long mFrom;

	private final long mTo;

	/**
	 * Both ends are included, so pFrom == pTo selects a single millisecond.
	 */
	public FTransmissionFilter(long pImei, long pFrom, long pTo) {
		mImei = pImei;
		mFrom = pFrom;
		mTo = pTo;
	}

	public long getImei() {
		return mImei;
	}

	public long getFrom() {
		return mFrom;
	}

	public long getTo() {
		return mTo;
	}
}
