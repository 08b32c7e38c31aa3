package de.jallefen.module.deviceserver.command.secure;

import de.jallefen.module.deviceserver.command.FPfalCommand;
import de.jallefen.module.deviceserver.command.transmitter.FTransmitter;
import de.jallefen.module.deviceserver.session.FAbstractSession;

/**
 * A PFAL command that switches the device's secure service mode.
 */
public abstract class SecureCommand extends FPfalCommand {

	/**
	 * The device setting that holds the service mode: on or off.
	 */
	protected static final String SERVICE_MODE = "Sys.Security.ServiceMode=";

	/**
	 * Subclasses pass the whole command text, SERVICE_MODE followed by on or off. The session and
	 * transmitter go to FPfalCommand as they are.
	 */
	protected SecureCommand(FAbstractSession pSession, String pCommand, FTransmitter pTransmitter) {
		super(pSession, pCommand, pTransmitter);
	}
}
