package de.jallefen.module.deviceserver.filetransfer.downloader;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.module.deviceserver.command.FPfalCommand;
import de.jallefen.module.deviceserver.command.IResponse;
import de.jallefen.module.deviceserver.command.transmitter.FTransmitter;
import de.jallefen.module.deviceserver.server.filetransfer.FFileTransferException;
import de.jallefen.module.deviceserver.service.filetransfer.FileTransferDownloadListener;
import de.jallefen.module.deviceserver.session.FAbstractSession;
import de.jallefen.module.deviceserver.session.FServerSessionManager;
import de.jallefen.module.deviceserver.upload.FUploadConfig;
import de.jallefen.serialport.FBytes;

import java.util.zip.CRC32;

import org.springframework.beans.factory.ObjectFactory;

/**
 * Sends a file to one device over its session, on a thread of its own, with the PFAL commands the
 * devices take for it:
 * <ul>
 * <li>Upload.start,&lt;file size&gt;,&lt;keep config 1|0&gt;</li>
 * <li>Upload.data,&lt;offset&gt;,&lt;packet bytes as hex&gt;, one packet after the other</li>
 * <li>Upload.end - the device answers $Upload:&lt;size&gt;,&lt;CRC-32 as 8 hex digits&gt; of what
 * it assembled</li>
 * </ul>
 * A command that is not answered in time is sent again, up to the config's retries. The outcome
 * goes to the listener: success, blocked (a file is on its way to the device already),
 * notConnected (no session, or it was lost), timeoutReceived, or errorReceived (an error answer,
 * or the device assembled another file). An aborted download tells the listener nothing.
 */
public class FileTransferDownloader {

	private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

	private final long mImei;

	private final FServerSessionManager mServerSessionManager;

	private final ObjectFactory<FTransmitter> mTransmitterFactory;

	private final FUploadConfig mConfig;

	private Thread mThread;

	/**
	 * abort sets this on the caller's thread and the transfer thread reads it between tries. It is
	 * volatile so the transfer thread sees the change.
	 */
	private volatile boolean mAborted;

	/**
	 * The transfer thread writes this and getProgress reads it from other threads.
	 */
	private volatile double mProgress;

	public FileTransferDownloader(long pImei, FServerSessionManager pServerSessionManager,
			ObjectFactory<FTransmitter> pTransmitterFactory, FUploadConfig pConfig) {
		mImei = pImei;
		mServerSessionManager = pServerSessionManager;
		mTransmitterFactory = pTransmitterFactory;
		mConfig = pConfig;
	}

	/**
	 * Starts to send the file with this downloader's config.
	 */
	public void download(byte[] pData, FileTransferDownloadListener pListener) throws FFileTransferException {
		download(pData, mConfig, pListener);
	}

	/**
	 * Starts to send the file with the given config.
	 * 
	 * @throws FFileTransferException
	 *             if there is no data to send.
	 */
	public synchronized void download(byte[] pData, FUploadConfig pConfig, FileTransferDownloadListener pListener)
			throws FFileTransferException {
		// Empty data is refused before any thread starts. Otherwise Upload.start,0 would go out
		// with no packets after it.
		if (pData == null || pData.length == 0) {
			throw new FFileTransferException("no data to download to " + mImei);
		}
		// Only one transfer runs per device. A second call tells the listener it is blocked and
		// throws nothing.
		if (mThread != null && mThread.isAlive()) {
			pListener.blocked(mImei);
			return;
		}
		// Reset before the new thread starts, so an abort of the previous download does not stop
		// this one.
		mAborted = false;
		mProgress = 0;
		mThread = new Thread(() -> transfer(pData, pConfig, pListener), "FileTransferDownloader-" + mImei);
		// As a daemon thread, a running transfer does not keep the JVM alive.
		mThread.setDaemon(true);
		mThread.start();
	}

	/**
	 * Stops the download on its way.
	 */
	public synchronized void abort() {
		if (mThread != null) {
			mAborted = true;
			// An interrupt during the wait leaves the command without a response. step then
			// returns null and the listener is told nothing.
			mThread.interrupt();
		}
	}

	/**
	 * @return the part of the file the device took so far, 0 to 1.
	 */
	public double getProgress() {
		return mProgress;
	}

	private void transfer(byte[] pData, FUploadConfig pConfig, FileTransferDownloadListener pListener) {
		FAbstractSession tSession = mServerSessionManager.getServerSession(mImei);
		if (tSession == null) {
			pListener.notConnected(mImei);
			return;
		}
		// The keep-config flag goes out as 1 or 0. For example, 1200 bytes without keeping the
		// config gives "Upload.start,1200,0".
		if (step(tSession, "Upload.start," + pData.length + "," + (pConfig.isKeepConfig() ? 1 : 0), pConfig, pListener) == null) {
			return;
		}
		for (int tOffset = 0; tOffset < pData.length;) {
			// Math.max(1, ...) keeps a packet size of zero or less from looping forever. With 512
			// and 1200 bytes, packets start at offsets 0, 512 and 1024, and the last one holds 176
			// bytes.
			int tEnd = Math.min(tOffset + Math.max(1, pConfig.getPacketSize()), pData.length);
			if (step(tSession, "Upload.data," + tOffset + "," + FBytes.bytesToHex(pData, tOffset, tEnd), pConfig, pListener) == null) {
				return;
			}
			tOffset = tEnd;
			// Progress moves only after the device answers a packet. After the first of the
			// 1200-byte example it is 512/1200, about 0.43.
			mProgress = (double) tOffset / pData.length;
		}
		IResponse tResponse = step(tSession, "Upload.end", pConfig, pListener);
		if (tResponse == null) {
			return;
		}
		CRC32 tCrc = new CRC32();
		tCrc.update(pData);
		// The CRC-32 covers the whole file and is formatted as 8 uppercase hex digits,
		// zero-padded. The device's answer must contain exactly "Upload:<size>,<crc>". contains
		// lets text around it, such as the leading $, pass.
		if (tResponse.getResponseData().contains(String.format("Upload:%d,%08X", pData.length, tCrc.getValue()))) {
			pListener.success(mImei);
		} else {
			mLogger.error("Device {} assembled another file: {}", mImei, tResponse.getResponseData());
			pListener.errorReceived(mImei);
		}
	}

	/**
	 * Sends one command, again while it is not answered in time.
	 * 
	 * @return its successful response; null when it failed (the listener is told) or the download
	 *         was aborted.
	 */
	private IResponse step(FAbstractSession pSession, String pCommand, FUploadConfig pConfig,
			FileTransferDownloadListener pListener) {
		IResponse tResponse = null;
		// The first try plus the retries: with 3 retries up to 4 sends, each waiting the timeout,
		// so with TCP up to 40 s for one step.
		for (int tTry = 0; tTry <= pConfig.getMaxRetries() && !mAborted; tTry++) {
			// A new transmitter and command on every try, so the response read belongs to this
			// try.
			FTransmitter tTransmitter = mTransmitterFactory.getObject();
			FPfalCommand tCommand = new FPfalCommand(pSession, pCommand, tTransmitter);
			tTransmitter.sendAndWait(pSession, tCommand, pConfig.getTimeout());
			tResponse = tCommand.getResponse();
			// Only a timeout is tried again. An answer, a lost session or an interrupted wait ends
			// the loop.
			if (tResponse == null || !tResponse.isTimeout()) {
				break;
			}
		}
		// A null response means the wait was interrupted. Like an abort, that returns without
		// telling the listener.
		if (tResponse == null || mAborted) {
			return null;
		}
		// Each failure reaches the listener once, as exactly one kind. A lost session is checked
		// before a timeout.
		if (tResponse.isSessionLost()) {
			pListener.notConnected(mImei);
		} else if (tResponse.isTimeout()) {
			pListener.timeoutReceived(mImei);
		} else if (!tResponse.isSuccess()) {
			pListener.errorReceived(mImei);
		} else {
			return tResponse;
		}
		return null;
	}
}
