/*
 * Stand-in for the device server's device store behind DeviceService (its database is not rebuilt
 * here): keeps the saved devices in memory, by IMEI, with the security keys they had when saved.
 */
package stubs.deviceserver;

import de.jallefen.module.deviceserver.device.FDevice;
import de.jallefen.module.deviceserver.service.device.DeviceService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FDeviceStore implements DeviceService {

	private final Map<Long, String[]> mKeys = new ConcurrentHashMap<>();

	@Override
	public void saveDevice(FDevice pDevice) {
		mKeys.put(pDevice.getImei(), new String[] { pDevice.getInSecurityKey(), pDevice.getOutSecurityKey() });
	}

	/**
	 * @return the in and out security key the device had when it was last saved, or null if it was
	 *         never saved.
	 */
	public String[] getSavedKeys(long pImei) {
		return mKeys.get(pImei);
	}
}
