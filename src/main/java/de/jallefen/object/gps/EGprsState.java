package de.jallefen.object.gps;

/**
 * GPRS state of a device (declared by FIoControl, not filled there).
 */
public enum EGprsState {
}
