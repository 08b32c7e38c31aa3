package de.jallefen.module.deviceserver.transmission.data.event;

/**
 * An event of a transmission: when it happened (ms since 1970), its type and sub type, and a
 * message.
 */
public class FEvent {

	/**
	 * 0 until set, like the other fields' defaults.
	 */
	private long mEventTimestamp;

	/**
	 * null until set, so readers of a new event must allow for no type.
	 */
	private EEventType mType;

	private String mSubType;

	private String mMessage;

	public long getEventTimestamp() {
		return mEventTimestamp;
	}

	public void setEventTimestamp(long pEventTimestamp) {
		mEventTimestamp = pEventTimestamp;
	}

	public EEventType getType() {
		return mType;
	}

	public void setType(EEventType pType) {
		mType = pType;
	}

	public String getSubType() {
		return mSubType;
	}

	public void setSubType(String pSubType) {
		mSubType = pSubType;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String pMessage) {
		mMessage = pMessage;
	}
}
