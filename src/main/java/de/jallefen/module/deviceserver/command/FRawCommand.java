package de.jallefen.module.deviceserver.command;

import de.jallefen.module.deviceserver.command.transmitter.FTransmitter;
import de.jallefen.module.deviceserver.session.FAbstractSession;

import java.nio.charset.StandardCharsets;

/**
 * A command sent to the device as it is, as one line; no answer is waited for.
 */
public class FRawCommand {

	private final String mCommand;

	public FRawCommand(FAbstractSession pSession, String pCommand, FTransmitter pTransmitter) {
		mCommand = pCommand;
	}

	/**
	 * @return the command followed by CRLF.
	 */
	public byte[] getCommandData() {
		// ISO-8859-1 gives one byte per char. Characters above 255 become '?'.
		return (mCommand + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
	}
}
