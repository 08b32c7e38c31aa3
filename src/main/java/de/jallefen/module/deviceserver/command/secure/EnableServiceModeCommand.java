/*
 * Builds the secure PFAL command that switches the device's service mode on.
 */
package de.jallefen.module.deviceserver.command.secure;

import de.jallefen.module.deviceserver.command.transmitter.FTransmitter;
import de.jallefen.module.deviceserver.session.FAbstractSession;

/**
 * Switches the device's secure service mode on.
 */
public class EnableServiceModeCommand extends SecureCommand {

	public EnableServiceModeCommand(FAbstractSession pSession, FTransmitter pTransmitter) {
		// Sends the text Sys.Security.ServiceMode=on on the given session.
		super(pSession, SERVICE_MODE + "on", pTransmitter);
	}
}
