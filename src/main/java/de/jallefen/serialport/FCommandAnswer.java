/*
 * Collects the reply to a command: text lines in the order they were added, optional binary data
 * that stays null until set, and a result and state that start as UNDEFINED and IDLE.
 */
package de.jallefen.serialport;

import java.util.ArrayList;
import java.util.List;

public class FCommandAnswer {

	private long mId = 0;
	private byte[] mBinaryData;
	private List<String> mStringData;
	private ECommandResult mResult = ECommandResult.UNDEFINED;
	private ECommandState mState = ECommandState.IDLE;

	public FCommandAnswer() {
		mBinaryData = null;
		mStringData = new ArrayList<>();
	}

	public long getId() {
		return mId;
	}

	public void setId(long pId) {
		mId = pId;
	}
	
	public ECommandResult getResult() {
		return mResult;
	}

	public void setResult(ECommandResult pResult) {
		mResult = pResult;
	}

	public ECommandState getState() {
		return mState;
	}

	public void setState(ECommandState pState) {
		mState = pState;
	}

	/**
	 * Returns the list itself, so changes made by the caller show up in this answer.
	 */
	public List<String> getContent() {
		return mStringData;
	}

	public void addContent(String pLine) {
		mStringData.add(pLine);
	}

	public byte[] getBinaryData() {
		return mBinaryData;
	}

	public void setBinaryData(byte[] pBinaryData) {
		this.mBinaryData = pBinaryData;
	}
}
