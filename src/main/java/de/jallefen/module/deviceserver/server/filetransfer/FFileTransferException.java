package de.jallefen.module.deviceserver.server.filetransfer;

import de.jallefen.module.deviceserver.FDeviceServerException;

/**
 * A file transfer could not be started.
 */
public class FFileTransferException extends FDeviceServerException {

	private static final long serialVersionUID = 1L;

	/**
	 * Thrown before any thread starts, e.g. when there is no data to send.
	 */
	public FFileTransferException(String pMessage) {
		super(pMessage);
	}
}
