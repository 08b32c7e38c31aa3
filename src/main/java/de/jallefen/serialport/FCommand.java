/*
 * Holds a command string with an id and a timeout; the id starts at 0, and the timeout stays 0
 * when the one-argument constructor is used.
 */
package de.jallefen.serialport;

public class FCommand {

	private long mId = 0;
	private String mCmd;
	private long mTimeOut;

	public FCommand(String pCmd, long pTimeOut) {
		mCmd = pCmd;
		setTimeOut(pTimeOut);
	}

	public FCommand(String pCmd) {
		mCmd = pCmd;
	}

	public long getId() {
		return mId;
	}

	public void setId(long pId) {
		mId = pId;
	}

	public String getCmd() {
		return mCmd;
	}

	public void setCmd(String pCmd) {
		mCmd = pCmd;
	}

	public void setTimeOut(long pTimeOut) {
		this.mTimeOut = pTimeOut;
	}

	public long getTimeOut() {
		return mTimeOut;
	}

}
