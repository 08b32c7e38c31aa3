package de.jallefen.module.deviceserver.filetransfer;

import de.jallefen.module.deviceserver.command.transmitter.ETransmissionMode;
import de.jallefen.module.deviceserver.command.transmitter.FTransmitter;
import de.jallefen.module.deviceserver.filetransfer.downloader.FileTransferDownloader;
import de.jallefen.module.deviceserver.session.FServerSessionManager;
import de.jallefen.module.deviceserver.upload.FUploadConfig;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.ObjectFactory;

/**
 * Hands out the downloader of each device, which sends files to it over its session: one per
 * device, so a second file for the device is refused (blocked) while one is on its way.
 */
public class FileTransferMgr {

	private final FServerSessionManager mServerSessionManager;

	private final ObjectFactory<FTransmitter> mTransmitterFactory;

	private final Map<Long, FileTransferDownloader> mDownloaders = new HashMap<Long, FileTransferDownloader>();

	/**
	 * All downloaders made here share this one config, taken from TCP's defaults. A change to it
	 * reaches every one of them.
	 */
	private final FUploadConfig mUploadConfig = ETransmissionMode.TCP.getDefaultUploadConfig();

	public FileTransferMgr(FServerSessionManager pServerSessionManager, ObjectFactory<FTransmitter> pTransmitterFactory) {
		mServerSessionManager = pServerSessionManager;
		mTransmitterFactory = pTransmitterFactory;
	}

	/**
	 * Synchronized so that two callers for the same IMEI get the same downloader. That single
	 * instance is what lets a second file for the device be refused as blocked.
	 */
	public synchronized FileTransferDownloader getDownloader(long pImei) {
		FileTransferDownloader tDownloader = mDownloaders.get(pImei);
		if (tDownloader == null) {
			tDownloader = new FileTransferDownloader(pImei, mServerSessionManager, mTransmitterFactory, mUploadConfig);
			mDownloaders.put(pImei, tDownloader);
		}
		return tDownloader;
	}
}
