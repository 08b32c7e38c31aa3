/*
 * Starts a file download to a device named by a decimal IMEI string, handing the data and listener
 * to the downloader that FileTransferMgr returns for that IMEI.
 */
package de.jallefen.module.deviceserver.service.filetransfer;

import de.jallefen.module.deviceserver.filetransfer.FileTransferMgr;
import de.jallefen.module.deviceserver.filetransfer.downloader.FileTransferDownloader;
import de.jallefen.module.deviceserver.server.filetransfer.FFileTransferException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class FileTransferServiceImpl implements FileTransferService {

    private final static Logger LOGGER = LoggerFactory.getLogger(FileTransferServiceImpl.class);

    private final FileTransferMgr fileTransferMgr;
    
    public FileTransferServiceImpl(final FileTransferMgr fileTransferMgr) {
        this.fileTransferMgr = fileTransferMgr;
    }

    @Override
    public boolean downloadFile(final String deviceId, final byte[] data, final FileTransferDownloadListener listener) {
        // The id must parse as a decimal long, for example "12345". Text like "12a" is logged and
        // raised as IllegalArgumentException instead of returning false.
        final long imei;
        try {
            imei = Long.parseLong(deviceId);
        } catch (NumberFormatException nfe) {
            LOGGER.error("Failed to convert deviceId {} to IMEI", deviceId, nfe);
            throw new IllegalArgumentException("Invalid deviceId", nfe);
        }
        final FileTransferDownloader downloader = fileTransferMgr.getDownloader(imei);
        // true means download returned without FFileTransferException, and that exception is
        // logged and turned into false.
        try {
            downloader.download(data, listener);
            return true;
        } catch (FFileTransferException e) {
            LOGGER.error("Failed to start download", e);
        }
        return false;
    }
}
