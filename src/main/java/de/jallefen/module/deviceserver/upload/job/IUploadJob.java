package de.jallefen.module.deviceserver.upload.job;

import java.util.List;

/**
 * A job that uploads one resource to devices, with one task per device.
 */
public interface IUploadJob {

	long getJobId();

	/**
	 * @return the key (a UUID) of the resource.
	 */
	String getResourceKey();

	String getResourceName();

	/**
	 * The tasks of this job, one for each device.
	 */
	List<IUploadTask> getTasks();
}
