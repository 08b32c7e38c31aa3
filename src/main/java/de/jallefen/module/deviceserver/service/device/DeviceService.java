package de.jallefen.module.deviceserver.service.device;

import de.jallefen.module.deviceserver.device.FDevice;

/**
 * The store of the devices the server knows.
 */
public interface DeviceService {

	/**
	 * Hands the device to the store; how it is kept is up to the implementation.
	 */
	void saveDevice(FDevice pDevice);
}
