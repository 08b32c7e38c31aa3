package de.jallefen.module.deviceserver.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The outcome of a command: the answer lines the device sent, or none because the answer did not
 * come in time or the session is lost.
 */
public class FResponse implements IResponse {

	private final boolean mTimeout;

	private final boolean mSessionLost;

	private final List<String> mResponseData = new ArrayList<String>();

	/**
	 * @param pAnswerLines
	 *            the answer's lines as the device sent them ("$Hardware:FOX3-3G", "$SUCCESS"); a
	 *            leading '$' is dropped.
	 */
	public FResponse(boolean pTimeout, boolean pSessionLost, Collection<String> pAnswerLines) {
		mTimeout = pTimeout;
		mSessionLost = pSessionLost;
		for (String tLine : pAnswerLines) {
			// Only one leading '$' is dropped, so "$SUCCESS" becomes "SUCCESS", the text
			// isSuccess() compares against.
			mResponseData.add(tLine.startsWith("$") ? tLine.substring(1) : tLine);
		}
	}

	@Override
	public boolean isSuccess() {
		// Only the last line counts. [Hardware:FOX3-3G, SUCCESS] succeeds and [SUCCESS, ERROR]
		// does not. No lines never succeed.
		return !mResponseData.isEmpty() && "SUCCESS".equals(mResponseData.get(mResponseData.size() - 1));
	}

	@Override
	public boolean isTimeout() {
		return mTimeout;
	}

	@Override
	public boolean isSessionLost() {
		return mSessionLost;
	}

	@Override
	public Collection<String> getResponseData() {
		// Returns the field's own list, so changes by a caller affect isSuccess().
		return mResponseData;
	}
}
