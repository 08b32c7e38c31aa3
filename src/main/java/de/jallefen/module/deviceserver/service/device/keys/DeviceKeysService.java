package de.jallefen.module.deviceserver.service.device.keys;

import de.jallefen.module.deviceserver.domain.Device;

/**
 * Callers may pass null for a key they want to leave unchanged; passing both as null is accepted
 * and changes nothing.
 */
public interface DeviceKeysService {
    /**
     * Update In- and/or OutSecurityKey at the device and local in
     * the case of success
     * @param device Device
     * @param inKey New InSecurityKey or null
     * @param outKey New OutSecurityKey or null
     * @return true if update was successful
     */

    boolean updateDeviceKeys(Device device, String inKey, String outKey);
}
