package de.jallefen.module.deviceserver.common.upload;

/**
 * The state of an upload as clients see it.
 */
public enum UploadState {
	RUNNING, FINISHED, FAILED, ABORTED
}
