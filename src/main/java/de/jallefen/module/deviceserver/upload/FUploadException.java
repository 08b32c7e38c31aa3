/*
 * Message-only exception for upload failures, such as an unknown job id in abortJob.
 */
package de.jallefen.module.deviceserver.upload;

import de.jallefen.module.deviceserver.FDeviceServerException;

/**
 * An upload could not be handled.
 */
public class FUploadException extends FDeviceServerException {

	private static final long serialVersionUID = 1L;

	public FUploadException(String pMessage) {
		super(pMessage);
	}
}
