package de.jallefen.module.deviceserver.command;

import de.jallefen.serialport.FException;

/**
 * A command could not be sent or was not answered.
 */
public class FCommandException extends FException {

	/**
	 * A fixed serial id keeps serialized instances readable after this class changes.
	 */
	private static final long serialVersionUID = 1L;

	public FCommandException(String pMessage) {
		super(pMessage);
	}

	public FCommandException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}
}
