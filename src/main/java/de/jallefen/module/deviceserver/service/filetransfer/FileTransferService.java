package de.jallefen.module.deviceserver.service.filetransfer;

/**
 * A true result means the download was started, not that it completed; the outcome arrives via the
 * listener.
 */
public interface FileTransferService {
    /**
     * Download given file to given device
     * @param device device IMEI or identification number
     * @param data File data
     * @param listener Download listener
     * @return true If no error occurs
     */

    boolean downloadFile(String device, byte[] data, FileTransferDownloadListener listener);

}
