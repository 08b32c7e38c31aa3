package de.jallefen.module.deviceserver.command;

import java.util.Collection;

/**
 * The outcome of a command sent to a device.
 */
public interface IResponse {

	/**
	 * @return true if the device answered and its last answer line is SUCCESS
	 */
	boolean isSuccess();

	/**
	 * @return true if the device did not answer in time
	 */
	boolean isTimeout();

	/**
	 * @return true if there is no session to the device (any more)
	 */
	boolean isSessionLost();

	/**
	 * @return the device's answer lines without their leading '$', e.g. [Hardware:FOX3-3G, SUCCESS];
	 *         empty when there was no answer
	 */
	Collection<String> getResponseData();
}
