package de.jallefen.module.deviceserver.upload.job;

import de.jallefen.module.deviceserver.common.upload.UploadState;

/**
 * The state of an upload task, with why it failed.
 */
public enum ETaskState {
	RUNNING(UploadState.RUNNING),
	FINISHED(UploadState.FINISHED),
	/**
	 * BLOCKED, NOT_CONNECTED, TIMEOUT and ERROR all show as FAILED to clients; only this enum
	 * keeps the reason.
	 */
	BLOCKED(UploadState.FAILED),
	NOT_CONNECTED(UploadState.FAILED),
	TIMEOUT(UploadState.FAILED),
	ERROR(UploadState.FAILED),
	ABORTED(UploadState.ABORTED);

	private final UploadState mUploadState;

	ETaskState(UploadState pUploadState) {
		mUploadState = pUploadState;
	}

	/**
	 * @return the state clients see.
	 */
	public UploadState toUploadState() {
		return mUploadState;
	}
}
