package de.jallefen.module.deviceserver.transmission;

/**
 * Data a device sent in one transmission.
 */
public interface ITransmission {

    /**
     * @return the IMEI of the device that sent it
     */
    long getImei();
}
