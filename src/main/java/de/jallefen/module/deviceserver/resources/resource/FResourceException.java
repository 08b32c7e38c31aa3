package de.jallefen.module.deviceserver.resources.resource;

import de.jallefen.module.deviceserver.FDeviceServerException;

/**
 * A resource could not be read, stored or removed.
 */
public class FResourceException extends FDeviceServerException {

	private static final long serialVersionUID = 1L;

	public FResourceException(String pMessage) {
		super(pMessage);
	}

	/**
	 * Keeps the cause, e.g. the IOException of a file that could not be read.
	 */
	public FResourceException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}
}
