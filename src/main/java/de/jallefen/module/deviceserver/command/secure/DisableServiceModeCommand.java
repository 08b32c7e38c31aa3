/*
 * Builds the secure PFAL command that switches the device's service mode off.
 */
package de.jallefen.module.deviceserver.command.secure;

import de.jallefen.module.deviceserver.command.transmitter.FTransmitter;
import de.jallefen.module.deviceserver.session.FAbstractSession;

/**
 * Switches the device's secure service mode off.
 */
public class DisableServiceModeCommand extends SecureCommand {

	public DisableServiceModeCommand(FAbstractSession pSession, FTransmitter pTransmitter) {
		// Sends the text Sys.Security.ServiceMode=off on the given session.
		super(pSession, SERVICE_MODE + "off", pTransmitter);
	}
}
