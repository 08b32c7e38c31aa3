/*
 * Tracks the upload of a resource's bytes to one device, named by its IMEI. start hands the bytes
 * to a downloader with this task as listener. A listener callback, a download exception or abort
 * then calls end, which under the object lock moves the state out of RUNNING once. Whichever of
 * these comes first fixes the final state, progress and finish time.
 */
package de.jallefen.module.deviceserver.upload.job;

import de.jallefen.module.deviceserver.filetransfer.downloader.FileTransferDownloader;
import de.jallefen.module.deviceserver.server.filetransfer.FFileTransferException;
import de.jallefen.module.deviceserver.service.filetransfer.FileTransferDownloadListener;
import de.jallefen.module.deviceserver.upload.FUploadConfig;

import java.util.UUID;

/**
 * Uploads the data of its job's resource to one device through the device's downloader; the
 * downloader's outcome sets the task's state. A task that has ended keeps its state.
 */
public class FUploadTask implements IUploadTask, FileTransferDownloadListener {

	private final long mTaskId;

	private final UUID mUploadId = UUID.randomUUID();

	private final long mImei;

	private final long mCreated = System.currentTimeMillis();

	private FileTransferDownloader mDownloader;

	private ETaskState mState = ETaskState.RUNNING;

	private double mProgress;

	private long mStarted;

	private long mFinished;

	/**
	 * Starts at the creation time, then takes the start time and later the finish time.
	 */
	private long mLastUpdated = mCreated;

	public FUploadTask(long pTaskId, long pImei) {
		mTaskId = pTaskId;
		mImei = pImei;
	}

	/**
	 * Starts the upload of the data.
	 */
	public void start(FileTransferDownloader pDownloader, byte[] pData, FUploadConfig pConfig) {
		// Only the bookkeeping is locked; download runs outside the lock, so getters and callbacks
		// are not held up by it.
		synchronized (this) {
			mDownloader = pDownloader;
			mStarted = System.currentTimeMillis();
			mLastUpdated = mStarted;
		}
		try {
			pDownloader.download(pData, pConfig, this);
		} catch (FFileTransferException tException) {
			end(ETaskState.ERROR);
		}
	}

	/**
	 * Stops the upload if it is running.
	 */
	public void abort() {
		// Only the call that ends a RUNNING task reaches the downloader, so an upload that already
		// finished, failed or was aborted is left alone.
		if (end(ETaskState.ABORTED)) {
			mDownloader.abort();
		}
	}

	@Override
	public long getTaskId() {
		return mTaskId;
	}

	@Override
	public UUID getUploadIdAsUUID() {
		return mUploadId;
	}

	@Override
	public long getImei() {
		return mImei;
	}

	@Override
	public synchronized ETaskState getState() {
		return mState;
	}

	@Override
	public synchronized double getProgress() {
		// While running, progress is read live from the downloader; before start and after end it
		// is the stored value.
		return mState == ETaskState.RUNNING && mDownloader != null ? mDownloader.getProgress() : mProgress;
	}

	@Override
	public long getCreated() {
		return mCreated;
	}

	@Override
	public synchronized long getStarted() {
		return mStarted;
	}

	@Override
	public synchronized long getFinished() {
		return mFinished;
	}

	@Override
	public synchronized long getLastUpdated() {
		return mLastUpdated;
	}

	@Override
	public void success(long pImei) {
		end(ETaskState.FINISHED);
	}

	@Override
	public void blocked(long pImei) {
		end(ETaskState.BLOCKED);
	}

	@Override
	public void notConnected(long pImei) {
		end(ETaskState.NOT_CONNECTED);
	}

	@Override
	public void timeoutReceived(long pImei) {
		end(ETaskState.TIMEOUT);
	}

	@Override
	public void errorReceived(long pImei) {
		end(ETaskState.ERROR);
	}

	/**
	 * @return false if the task had ended already.
	 */
	private synchronized boolean end(ETaskState pState) {
		if (mState != ETaskState.RUNNING) {
			return false;
		}
		// Computed before mState changes, since getProgress reads the downloader only while
		// RUNNING; a failed or aborted task keeps its last live progress, a finished one reads 1.
		mProgress = pState == ETaskState.FINISHED ? 1 : getProgress();
		mState = pState;
		mFinished = System.currentTimeMillis();
		mLastUpdated = mFinished;
		return true;
	}
}
