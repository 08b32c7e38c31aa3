/*
 * Holds one upload job: its id, the key and name of the resource it uploads, and the list of its
 * tasks. Only the task list changes after construction, and getTasks hands out that list itself.
 */
package de.jallefen.module.deviceserver.upload.job;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An upload job: the resource and the tasks that upload it.
 */
public class FUploadJob implements IUploadJob {

	private final long mJobId;

	private final String mResourceKey;

	private final String mResourceName;

	/**
	 * Copy-on-write list: each iterator sees a snapshot, so readers can iterate while tasks are
	 * added.
	 */
	private final List<IUploadTask> mTasks = new CopyOnWriteArrayList<IUploadTask>();

	public FUploadJob(long pJobId, String pResourceKey, String pResourceName) {
		mJobId = pJobId;
		mResourceKey = pResourceKey;
		mResourceName = pResourceName;
	}

	@Override
	public long getJobId() {
		return mJobId;
	}

	@Override
	public String getResourceKey() {
		return mResourceKey;
	}

	@Override
	public String getResourceName() {
		return mResourceName;
	}

	@Override
	public List<IUploadTask> getTasks() {
		return mTasks;
	}
}
