package de.jallefen.module.deviceserver.upload.deviceupload;

import de.jallefen.module.deviceserver.upload.job.IUploadJob;
import de.jallefen.module.deviceserver.upload.job.IUploadTask;

/**
 * The upload to one device: the job and its task for that device.
 */
public class DeviceUpload {

	private final IUploadJob mUploadJob;

	private final IUploadTask mUploadTask;

	/**
	 * Pairs a job with one of its tasks. Neither argument is checked for null or checked against
	 * the other.
	 */
	public DeviceUpload(IUploadJob pUploadJob, IUploadTask pUploadTask) {
		mUploadJob = pUploadJob;
		mUploadTask = pUploadTask;
	}

	public IUploadJob getUploadJob() {
		return mUploadJob;
	}

	public IUploadTask getUploadTask() {
		return mUploadTask;
	}
}
