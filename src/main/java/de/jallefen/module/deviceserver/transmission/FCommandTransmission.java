package de.jallefen.module.deviceserver.transmission;

import java.util.ArrayList;
import java.util.List;

/**
 * A device's answer to a command: the id of the command and the content lines between the
 * answer's header and its end frame.
 */
public class FCommandTransmission {

	private long mCommandId;

	private final List<String> mContentData = new ArrayList<String>();

	public long getCommandId() {
		return mCommandId;
	}

	public void setCommandId(long pCommandId) {
		mCommandId = pCommandId;
	}

	public void addContentData(String pLine) {
		mContentData.add(pLine);
	}

	public List<String> getContentData() {
		return mContentData;
	}
}
