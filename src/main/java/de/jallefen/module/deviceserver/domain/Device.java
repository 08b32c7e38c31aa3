package de.jallefen.module.deviceserver.domain;

/**
 * A device as clients of the services see it.
 */
public interface Device {

    /**
     * @return true while the device is logged in to the server
     */
    boolean isOnline();

    /**
     * The IMEI is the key by which the server finds a device's session and downloader.
     */
    long getImei();
}
