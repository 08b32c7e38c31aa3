package de.jallefen.module.deviceserver.upload;

import de.jallefen.module.deviceserver.common.upload.UploadState;
import de.jallefen.module.deviceserver.filetransfer.FileTransferMgr;
import de.jallefen.module.deviceserver.resources.manager.FResourceManager;
import de.jallefen.module.deviceserver.resources.resource.FResource;
import de.jallefen.module.deviceserver.service.device.upload.Upload;
import de.jallefen.module.deviceserver.service.device.upload.UploadImpl;
import de.jallefen.module.deviceserver.upload.deviceupload.DeviceUpload;
import de.jallefen.module.deviceserver.upload.job.FUploadJob;
import de.jallefen.module.deviceserver.upload.job.FUploadTask;
import de.jallefen.module.deviceserver.upload.job.IUploadJob;
import de.jallefen.module.deviceserver.upload.job.IUploadTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Creates upload jobs, which send a resource of the resource manager to devices through their
 * downloaders, and keeps them.
 */
public class FUploadManager {

	private final FResourceManager mResourceManager;

	private final FileTransferMgr mFileTransferMgr;

	/**
	 * Job and task ids count up from 1, each on its own counter, and last only as long as this
	 * manager.
	 */
	private final AtomicLong mNextJobId = new AtomicLong(1);

	private final AtomicLong mNextTaskId = new AtomicLong(1);

	/**
	 * Jobs are never removed here, so getUploads and the lookups grow with every job created.
	 */
	private final Map<Long, FUploadJob> mJobs = new ConcurrentHashMap<Long, FUploadJob>();

	public FUploadManager(FResourceManager pResourceManager, FileTransferMgr pFileTransferMgr) {
		mResourceManager = pResourceManager;
		mFileTransferMgr = pFileTransferMgr;
	}

	/**
	 * Creates a job that uploads the resource to the device, and starts it.
	 * 
	 * @return the job, or null if there is no resource with that key.
	 */
	public IUploadJob createJob(String pResourceKey, FUploadConfig pConfig, long pImei) {
		FResource tResource = mResourceManager.getResource(pResourceKey);
		// An unknown key returns null rather than throwing, and uses up no job or task id.
		if (tResource == null) {
			return null;
		}
		FUploadJob tJob = new FUploadJob(mNextJobId.getAndIncrement(), pResourceKey, tResource.getName());
		FUploadTask tTask = new FUploadTask(mNextTaskId.getAndIncrement(), pImei);
		tJob.getTasks().add(tTask);
		// The job is stored before its task starts, so lookups can already find it while it
		// starts.
		mJobs.put(tJob.getJobId(), tJob);
		tTask.start(mFileTransferMgr.getDownloader(pImei), tResource.getData(), pConfig);
		return tJob;
	}

	/**
	 * @return the upload of the task, or null.
	 */
	public DeviceUpload findUpload(long pTaskId) {
		// Linear search over all tasks of all jobs; task ids come from one counter, so at most one
		// matches.
		for (DeviceUpload tUpload : getUploads()) {
			if (tUpload.getUploadTask().getTaskId() == pTaskId) {
				return tUpload;
			}
		}
		return null;
	}

	public Optional<DeviceUpload> getUploadById(UUID pUploadId) {
		for (DeviceUpload tUpload : getUploads()) {
			if (tUpload.getUploadTask().getUploadIdAsUUID().equals(pUploadId)) {
				return Optional.of(tUpload);
			}
		}
		return Optional.empty();
	}

	/**
	 * @return the uploads of all jobs, one for each task.
	 */
	public Collection<DeviceUpload> getUploads() {
		List<DeviceUpload> tUploads = new ArrayList<DeviceUpload>();
		for (FUploadJob tJob : mJobs.values()) {
			for (IUploadTask tTask : tJob.getTasks()) {
				// New DeviceUpload objects are made on each call. A job added during the loop may
				// or may not appear.
				tUploads.add(new DeviceUpload(tJob, tTask));
			}
		}
		return tUploads;
	}

	/**
	 * @param pDeviceId
	 *            the device's IMEI as decimal text.
	 * @return the device's uploads that are running.
	 */
	public List<Upload> getActiveUploadsByDeviceId(String pDeviceId) {
		List<Upload> tUploads = new ArrayList<Upload>();
		for (DeviceUpload tUpload : getUploads()) {
			IUploadTask tTask = tUpload.getUploadTask();
			// Compares decimal text, so "0123" does not match IMEI 123.
			if (String.valueOf(tTask.getImei()).equals(pDeviceId)
					&& tTask.getState().toUploadState() == UploadState.RUNNING) {
				tUploads.add(new UploadImpl(tUpload));
			}
		}
		return tUploads;
	}

	/**
	 * Aborts every running task of the job.
	 * 
	 * @throws FUploadException
	 *             if there is no such job.
	 */
	public void abortJob(long pJobId) throws FUploadException {
		FUploadJob tJob = mJobs.get(pJobId);
		if (tJob == null) {
			throw new FUploadException("no upload job " + pJobId);
		}
		// Each task is cast to FUploadTask; createJob only ever adds that type.
		for (IUploadTask tTask : tJob.getTasks()) {
			((FUploadTask) tTask).abort();
		}
	}
}
