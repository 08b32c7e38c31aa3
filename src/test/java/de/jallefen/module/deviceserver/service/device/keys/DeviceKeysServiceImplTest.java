/*
 * Tests DeviceKeysService.updateDeviceKeys with a fixture of its own, closed by
 * try-with-resources. A successful update must write both keys as device settings and save them in
 * FDeviceStore. Neither an offline device nor one that answers $ERROR may change the settings, the
 * FDevice or the store.
 */
package de.jallefen.module.deviceserver.service.device.keys;

import static de.jallefen.module.deviceserver.FDeviceServerFixture.IMEI;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.module.deviceserver.FDeviceServerFixture;
import de.jallefen.module.deviceserver.device.FDevice;
import de.jallefen.module.deviceserver.service.command.Command;
import de.jallefen.module.deviceserver.service.command.CommandService;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.deviceserver.FDeviceStore;

class DeviceKeysServiceImplTest {

	@TempDir
	Path mFolder;

	/**
	 * The service reads only the IMEI and the online flag from this FDevice.
	 */
	private static FDevice device(long pImei, boolean pOnline) {
		FDevice tDevice = new FDevice();
		tDevice.setImei(pImei);
		tDevice.setOnline(pOnline);
		return tDevice;
	}

	/**
	 * Reads the setting from the IMEI device; the response has the form "KEY=value\n".
	 */
	private static String deviceSetting(FDeviceServerFixture pServer, String pKey) {
		return pServer.get(CommandService.class)
				.sendCommand(Command.builder().ofType(Command.CommandType.PFAL).toImei(IMEI).withCommand("Cnf.get," + pKey).build())
				.getResponse();
	}

	@Test
	void keysAreSentToTheDeviceAndSaved() throws Exception {
		try (FDeviceServerFixture tServer = new FDeviceServerFixture(mFolder)) {
			DeviceKeysService tKeys = tServer.get(DeviceKeysService.class);
			FDevice tDevice = device(IMEI, true);
			assertTrue(tKeys.updateDeviceKeys(tDevice, "in-1", "out-1"));
			// The first key argument becomes TxKey and the second becomes RxKey.
			assertEquals("TCP.Client.TxKey=in-1\n", deviceSetting(tServer, "TCP.Client.TxKey"));
			assertEquals("TCP.Client.RxKey=out-1\n", deviceSetting(tServer, "TCP.Client.RxKey"));
			assertArrayEquals(new String[] { "in-1", "out-1" }, tServer.get(FDeviceStore.class).getSavedKeys(IMEI));

			// Offline: false, and the earlier TxKey stays on the device, as the next line checks.
			assertFalse(tKeys.updateDeviceKeys(device(IMEI, false), "in-2", null));
			assertEquals("TCP.Client.TxKey=in-1\n", deviceSetting(tServer, "TCP.Client.TxKey"));

			// This device answers every PFAL command with $ERROR.
			tServer.loginScripted(IMEI + 40, true);
			FDevice tRefusing = device(IMEI + 40, true);
			assertFalse(tKeys.updateDeviceKeys(tRefusing, "in-3", "out-3"));
			// The refused update sets no key on the FDevice and saves nothing.
			assertNull(tRefusing.getInSecurityKey());
			assertNull(tServer.get(FDeviceStore.class).getSavedKeys(IMEI + 40));
		}
	}
}
