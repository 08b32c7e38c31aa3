/*
 * Pushes new in and out security keys to an online device as PFAL command strings sent through
 * CommandService. After the device accepts a key, the key is set on the device object and
 * persisted through DeviceService. The in key is handled fully before the out key. So if the out
 * key then fails, the method returns false while the new in key stays stored.
 */
package de.jallefen.module.deviceserver.service.device.keys;

import de.jallefen.module.deviceserver.device.FDevice;
import de.jallefen.module.deviceserver.domain.Device;
import de.jallefen.module.deviceserver.service.command.Command;
import de.jallefen.module.deviceserver.service.command.CommandResponse;
import de.jallefen.module.deviceserver.service.command.CommandService;
import de.jallefen.module.deviceserver.service.device.DeviceService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeviceKeysServiceImpl implements DeviceKeysService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceKeysServiceImpl.class);

    /**
     * Each template takes the key through String.format at the %s and wraps it in double quotes,
     * inserting the key text as is.
     */
    private static final String UPDATE_IN_KEY_CMD = "$PFAL,TCP.Client.TxKey=\"%s\"";
    private static final String UPDATE_OUT_KEY_CMD = "$PFAL,TCP.Client.RxKey=\"%s\"";

    private final CommandService commandService;
    private final DeviceService deviceService;

    @Autowired
    public DeviceKeysServiceImpl(final CommandService commandService, final DeviceService deviceService) {
        this.commandService = commandService;
        this.deviceService = deviceService;
    }

    @Override
    public boolean updateDeviceKeys(final Device device, final String inKey, final String outKey) {
        // An offline device is rejected before any command is sent, so neither key changes.
        if (!device.isOnline()) {
            return false;
        }
        // Callers must pass an FDevice, otherwise this cast throws ClassCastException; the key
        // setters below are called on the FDevice.
        final FDevice deviceImpl = (FDevice)device;
        if (inKey != null) {
            if (!sendKeyUpdate(device.getImei(), String.format(UPDATE_IN_KEY_CMD, inKey))) {
                return false;
            }
            // Key successfully updated -> store it locally
            deviceImpl.setInSecurityKey(inKey);
            // A failed save is only logged: the in-memory device keeps the new key and the method
            // can still return true.
            try {
                deviceService.saveDevice(deviceImpl);
            } catch (Exception e) {
                LOGGER.error("Failed to save inSecKey", e);
            }
        }
        if (outKey != null) {
            if (!sendKeyUpdate(device.getImei(), String.format(UPDATE_OUT_KEY_CMD, outKey))) {
                return false;
            }
            // Key successfully updated -> store it locally
            deviceImpl.setOutSecurityKey(outKey);
            try {
                deviceService.saveDevice(deviceImpl);
            } catch (Exception e) {
                LOGGER.error("Failed to save outSecKey", e);
            }
        }

        return true;
    }

    /**
     * Builds one PFAL command addressed by IMEI, sends it and reports the response's success flag
     * as the result.
     */
    private boolean sendKeyUpdate(final long imei, final String commandString) {
        Command command = Command.builder()
                .ofType(Command.CommandType.PFAL)
                .toImei(imei)
                .withCommand(commandString)
                .build();
        CommandResponse response = commandService.sendCommand(command);
        return response.isSuccess();
    }

}
