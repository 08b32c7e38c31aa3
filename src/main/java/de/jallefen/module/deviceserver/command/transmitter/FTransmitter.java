package de.jallefen.module.deviceserver.command.transmitter;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.module.deviceserver.command.FNoSessionResponse;
import de.jallefen.module.deviceserver.command.FPfalCommand;
import de.jallefen.module.deviceserver.command.FRawCommand;
import de.jallefen.module.deviceserver.command.FResponse;
import de.jallefen.module.deviceserver.session.FAbstractSession;
import de.jallefen.module.deviceserver.transmission.FCommandTransmission;
import de.jallefen.serialport.FException;

import java.util.Collections;

/**
 * Sends commands on a device's session: a PFAL command waits for the device's answer, a raw
 * command only goes out. One is made for each use (a prototype bean).
 */
public class FTransmitter {

	private final FLogger mLogger = FLoggerFactory.getLogger(getClass());

	/**
	 * Sends the command and waits up to pTimeout ms for its answer, then sets the command's
	 * response: the answer lines, a timeout, or a lost session when sending failed. When the wait
	 * is interrupted, no response is set.
	 */
	public void sendAndWait(FAbstractSession pSession, FPfalCommand pCommand, int pTimeout) {
		try {
			pSession.send(pCommand);
			FCommandTransmission tAnswer = pSession.waitForAnswer(pCommand, pTimeout);
			// Null means no answer came within pTimeout. The response is then a timeout with no
			// lines.
			if (tAnswer == null) {
				pCommand.setResponse(new FResponse(true, false, Collections.<String> emptyList()));
			} else {
				pCommand.setResponse(new FResponse(false, false, tAnswer.getContentData()));
			}
		} catch (FException tException) {
			mLogger.error("Cannot send command to {}: {}", pSession, tException.getMessage());
			pCommand.setResponse(new FNoSessionResponse());
		} catch (InterruptedException tException) {
			// Sets the interrupt flag again so the caller can still see it. The command is left
			// without a response, so callers must expect none.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * @return true if the command went out on the session.
	 */
	public boolean send(FAbstractSession pSession, FRawCommand pCommand) {
		try {
			// Only the raw bytes go out and nothing waits for an answer. True means the data was
			// sent, not that the device accepted it.
			pSession.send(pCommand.getCommandData());
			return true;
		} catch (FException tException) {
			mLogger.error("Cannot send command to {}: {}", pSession, tException.getMessage());
			return false;
		}
	}
}
