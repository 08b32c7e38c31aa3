/*
 * Checks EDeviceFeatures.hasFeature for the message box: true for one device type, false for
 * another, and false, not an exception, for a null type.
 */
package de.jallefen.module.deviceserver.device.feature;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.module.deviceserver.device.types.EDeviceType;

import org.junit.jupiter.api.Test;

class EDeviceFeaturesTest {

	@Test
	void onlyMambo2HasTheMessageBox() {
		assertTrue(EDeviceFeatures.hasFeature(EDeviceType.MAMBO2, EDeviceFeature.MESSAGEBOX));
		assertFalse(EDeviceFeatures.hasFeature(EDeviceType.FOX, EDeviceFeature.MESSAGEBOX));
		assertFalse(EDeviceFeatures.hasFeature(null, EDeviceFeature.MESSAGEBOX));
	}
}
