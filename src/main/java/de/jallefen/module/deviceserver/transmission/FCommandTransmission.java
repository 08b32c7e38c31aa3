package de.jallefen.module.deviceserver.transmission;

import de.jallefen.module.deviceserver.transmission.data.event.FEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A device's answer to a command: the id of the command and the content lines between the
 * answer's header and its end frame. It may also carry events.
 */
public class FCommandTransmission extends FTransmission {

	/**
	 * 0 until set; the session sets it from the answer's end frame.
	 */
	private long mCommandId;

	private final List<String> mContentData = new ArrayList<String>();

	private final List<FEvent> mEvents = new ArrayList<FEvent>();

	/**
	 * @return a new, empty command transmission.
	 */
	public static FCommandTransmission createCommandTransmission() {
		return new FCommandTransmission();
	}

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
		// This is the live list, not a copy. FUpload looks for whole lines in it, such as
		// "$SUCCESS".
		return mContentData;
	}

	/**
	 * @return a new event, already added to this transmission.
	 */
	public FEvent createEvent() {
		FEvent tEvent = new FEvent();
		mEvents.add(tEvent);
		return tEvent;
	}

	public List<FEvent> getEvents() {
		return mEvents;
	}
}
