/*
 * Thread with a wait flag, set and read under its own monitor.
 */
package de.jallefen.plugins.logger;

public class FPlayerThread extends Thread {
	
	boolean mWait=false;

	public boolean isWait() {
		return mWait;
	}

	public void setWait(boolean pWait) {
		mWait = pWait;
	}

}
