package de.jallefen.module.deviceserver.service.device.upload;

import de.jallefen.module.deviceserver.common.upload.UploadState;

import java.time.Instant;
import java.util.UUID;

/**
 * An upload representation for clients.
 */
public interface Upload {

    /**
     * Gets the upload task Id
     *
     * @return Returns the upload task Id.
     */
    UUID getUploadId();


    /**
     * Gets the device Id
     *
     * @return Returns the device Id.
     */
    String getDeviceId();


    /**
     * Gets the resource Id
     *
     * @return Returns the resource Id.
     */
    UUID getResourceId();


    /**
     * Gets the resource name
     *
     * @return Returns the resource name.
     */
    String getResourceName();


    /**
     * Gets the upload state.
     *
     * @return Returns the upload state.
     */
    UploadState getUploadState();


    /**
     * Gets the upload progress.
     *
     * @return Returns the upload progress.
     */
    double getProgress();


    /**
     * Gets the creation time
     *
     * @return Returns the creation time.
     */
    Instant getCreated();


    /**
     * Gets the time when upload started
     *
     * @return Returns the time when upload started.
     */
    Instant getStarted();


    /**
     * Gets the time when upload finished
     *
     * @return Returns the time when upload finished.
     */
    Instant getFinished();


    /**
     * Gets the time when the task was last updated
     *
     * @return Returns the time when task was last updated.
     */
    Instant getLastUpdated();

}
