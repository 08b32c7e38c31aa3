/*
 * Takes a snapshot of a DeviceUpload for clients by copying values from its upload job and upload
 * task in the constructor. The fields are assigned only there, so the getters return the values as
 * they were at construction. Later progress of the task is not reflected.
 */
package de.jallefen.module.deviceserver.service.device.upload;

import de.jallefen.module.deviceserver.common.upload.UploadState;
import de.jallefen.module.deviceserver.upload.deviceupload.DeviceUpload;
import de.jallefen.module.deviceserver.upload.job.IUploadJob;
import de.jallefen.module.deviceserver.upload.job.IUploadTask;

import java.time.Instant;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.util.Assert;

/**
 * The implementation of the upload representation for clients.
 */
public class UploadImpl implements Upload {

    private UUID uploadId;
    private String deviceId;
    private UUID resourceId;
    private String resourceName;
    private UploadState uploadState;
    private double progress;
    private Instant created;
    private Instant started;
    private Instant finished;
    private Instant lastUpdated;

    /**
     * A null deviceUpload fails the Lombok null check with NullPointerException; a null job or
     * task fails Assert.notNull with IllegalArgumentException.
     */
    public UploadImpl(@NonNull final DeviceUpload deviceUpload) {
        IUploadJob uploadJob = deviceUpload.getUploadJob();
        Assert.notNull(uploadJob, "UploadJob must be not null");
        IUploadTask uploadTask = deviceUpload.getUploadTask();
        Assert.notNull(uploadTask, "UploadTask must be not null");

        uploadId = uploadTask.getUploadIdAsUUID();

        // The IMEI number becomes its decimal text, for example 123456 becomes "123456", which is
        // the form getDeviceId returns.
        deviceId = String.valueOf(uploadTask.getImei());
        // The job's resource key must be in UUID text form, otherwise UUID.fromString throws
        // IllegalArgumentException and no snapshot is built.
        resourceId = UUID.fromString(uploadJob.getResourceKey());
        resourceName = uploadJob.getResourceName();
        uploadState = uploadTask.getState().toUploadState();
        progress = uploadTask.getProgress();
        // The task's times are read as milliseconds since the Unix epoch, so a value of 1500
        // becomes an Instant 1.5 seconds after the epoch.
        created = Instant.ofEpochMilli(uploadTask.getCreated());
        started = Instant.ofEpochMilli(uploadTask.getStarted());
        finished = Instant.ofEpochMilli(uploadTask.getFinished());
        lastUpdated = Instant.ofEpochMilli(uploadTask.getLastUpdated());

    }

    @Override
    public UUID getUploadId() {
        return uploadId;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public UUID getResourceId() {
        return resourceId;
    }

    @Override
    public String getResourceName() {
        return resourceName;
    }

    @Override
    public UploadState getUploadState() {
        return uploadState;
    }

    @Override
    public double getProgress() {
        return progress;
    }

    @Override
    public Instant getCreated() {
        return created;
    }

    @Override
    public Instant getStarted() {
        return started;
    }

    @Override
    public Instant getFinished() {
        return finished;
    }

    @Override
    public Instant getLastUpdated() {
        return lastUpdated;
    }
}
