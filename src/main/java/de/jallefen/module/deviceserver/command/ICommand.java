package de.jallefen.module.deviceserver.command;

/**
 * A command for a device: its id, which the device's answer carries back in its end frame, and
 * the bytes that go out on the session.
 */
public interface ICommand {

	/**
	 * @return the id the answer to this command is matched by.
	 */
	long getCommandId();

	/**
	 * @return the bytes sent to the device.
	 */
	byte[] getCommandData();
}
