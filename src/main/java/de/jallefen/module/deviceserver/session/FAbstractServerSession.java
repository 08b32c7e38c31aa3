package de.jallefen.module.deviceserver.session;

import de.jallefen.module.deviceserver.transmission.FCommandTransmission;

/**
 * The session of a device logged in to the server, known by the device's IMEI. The lines the
 * device sends are handed in one by one; an answer to a command ($&lt;...&gt;, its lines,
 * $&lt;end:&lt;id&gt;&gt;) goes to the command waiting for it. An answer that ends with $&lt;end&gt;
 * (to a command sent without an id) is dropped.
 */
public abstract class FAbstractServerSession extends FAbstractSession {

	private final long mImei;

	/**
	 * The answer being received, null between answers.
	 */
	private FCommandTransmission mAnswer;

	protected FAbstractServerSession(long pImei) {
		mImei = pImei;
	}

	public long getImei() {
		return mImei;
	}

	/**
	 * @return the device's IMEI.
	 */
	@Override
	public Long getSessionKey() {
		return mImei;
	}

	/**
	 * Takes one line the device sent, without its line end.
	 */
	public synchronized void lineReceived(String pLine) {
		// An end frame only counts while an answer is open. Otherwise a line like "$<end:5>" falls
		// to the next branch and opens a new answer.
		if (mAnswer != null && pLine.startsWith("$<end") && pLine.endsWith(">")) {
			try {
				if (pLine.startsWith("$<end:")) {
					// Strips the 6 characters of "$<end:" and the closing ">", so "$<end:42>"
					// gives id 42.
					mAnswer.setCommandId(Long.parseLong(pLine.substring(6, pLine.length() - 1)));
					commandAnswerReceived(mAnswer);
				}
			} catch (NumberFormatException tException) {
				// an end frame with a wrong id: the answer is dropped
			}
			// The answer is closed in every case, so lines until the next header are ignored.
			mAnswer = null;
		} else if (pLine.startsWith("$<") && pLine.endsWith(">")) {
			mAnswer = FCommandTransmission.createCommandTransmission();
			mAnswer.setImei(mImei);
			mAnswer.setTransmissionTimestamp(System.currentTimeMillis());
			// The header line itself is not added to the content.
			mAnswer.setValid(true);
		} else if (mAnswer != null) {
			mAnswer.addContentData(pLine);
		}
	}

	@Override
	public String toString() {
		return "session of " + mImei;
	}
}
