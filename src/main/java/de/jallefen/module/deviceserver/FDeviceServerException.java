package de.jallefen.module.deviceserver;

/**
 * A failure in the device server's module.
 */
public class FDeviceServerException extends Exception {

	/**
	 * A fixed serial id keeps serialized instances readable after this class changes.
	 */
	private static final long serialVersionUID = 1L;

	public FDeviceServerException(String pMessage) {
		super(pMessage);
	}

	public FDeviceServerException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}
}
