package de.jallefen.module.deviceserver.upload.job;

import java.util.UUID;

/**
 * The upload of a job's resource to one device. Times are ms since 1970, 0 while not reached.
 */
public interface IUploadTask {

	long getTaskId();

	UUID getUploadIdAsUUID();

	long getImei();

	ETaskState getState();

	/**
	 * @return the part uploaded, 0 to 1.
	 */
	double getProgress();

	long getCreated();

	long getStarted();

	/**
	 * Set when the task ends in any state, not only on success.
	 */
	long getFinished();

	long getLastUpdated();
}
