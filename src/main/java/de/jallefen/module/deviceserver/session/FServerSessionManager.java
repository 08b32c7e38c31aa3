package de.jallefen.module.deviceserver.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sessions of the devices logged in to the server, by IMEI. A device that logs in again
 * replaces its earlier session.
 */
public class FServerSessionManager {

	private final Map<Long, FAbstractServerSession> mSessions = new ConcurrentHashMap<Long, FAbstractServerSession>();

	/**
	 * Logs the session's device in.
	 */
	public void addServerSession(FAbstractServerSession pSession) {
		// put replaces an earlier session with the same IMEI; the old session is not closed here.
		mSessions.put(pSession.getImei(), pSession);
	}

	/**
	 * @return the device's session, or null if the device is not logged in.
	 */
	public FAbstractServerSession getServerSession(long pImei) {
		return mSessions.get(pImei);
	}
}
