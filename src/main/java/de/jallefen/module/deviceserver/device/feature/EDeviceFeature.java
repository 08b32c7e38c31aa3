/*
 * Lists the optional capabilities a device type can have; EDeviceFeatures maps them to device
 * types.
 */
package de.jallefen.module.deviceserver.device.feature;

public enum EDeviceFeature {
	MESSAGEBOX;
}
