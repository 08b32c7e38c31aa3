/*
 * Callbacks for the outcomes of a file download to a device, each given the device IMEI: success,
 * blocked, not connected, timeout or error.
 */
package de.jallefen.module.deviceserver.service.filetransfer;

public interface FileTransferDownloadListener {

    void success(final long imei);

    void blocked(final long imei);

    void notConnected(final long imei);

    void timeoutReceived(final long imei);

    void errorReceived(final long imei);
}
