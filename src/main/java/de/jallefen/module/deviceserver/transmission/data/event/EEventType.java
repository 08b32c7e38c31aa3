package de.jallefen.module.deviceserver.transmission.data.event;

/**
 * Kinds of events a device reports; the names are the types clients give.
 */
public enum EEventType {
	/**
	 * Renaming a constant changes the type name that clients must give.
	 */
	ALARM, GEOFENCE, INPUT, MESSAGE, SYSTEM
}
