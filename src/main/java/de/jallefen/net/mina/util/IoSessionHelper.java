/*
 * Reads the session id from the SessionConfig stored under the session attribute "CONFIG", either
 * as text with "Unknown" as fallback or as a long.
 */
package de.jallefen.net.mina.util;

import de.jallefen.net.mina.common.SessionConfig;

import org.apache.mina.core.session.IoSession;

public class IoSessionHelper {
	
	public static String getSessionIdValue(IoSession session) {
		String value = "Unknown";
		
		// The cast throws ClassCastException if "CONFIG" holds some other type.
		SessionConfig config = (SessionConfig)session.getAttribute("CONFIG");
		if(config != null) {
			Long sessionId = config.getSessionId();
			if(sessionId != null) {
				value = sessionId.toString();
			}
		}
		
		return value;
	}
	
	/**
	 * Returns 0 when the session has no "CONFIG" attribute or no id.
	 */
	public static long getSessionId(IoSession session) {
		long sessionId = 0;
		
		SessionConfig config = (SessionConfig)session.getAttribute("CONFIG");
		if(config != null && config.getSessionId() != null) {
			sessionId = config.getSessionId();
		}
		
		return sessionId;
	}

}
