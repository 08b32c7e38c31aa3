package de.jallefen.plugins.firmware2;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.module.deviceserver.transmission.FCommandTransmission;
import de.jallefen.project.workbench.util.transmissions.FWorkbenchCommandTransmission;

/**
 * 
 * The command receiver is responsible to parse the data which are received from
 * device.
 * 
 */
public class FCommandReceiver {

	/**
	 * The link session.
	 */
	private final FLinkSession mSession;

	/**
	 * The logger.
	 */
	private final FLogger mLogger = FLoggerFactory.getLogger(this.getClass());

	/**
	 * The current received transmission.
	 */
	private FCommandTransmission mTransmission;

	/**
	 * True if a message is received.
	 */
	private boolean mMessageInProgress;

	/**
	 * Creates a new command receiver.
	 * 
	 * @param pSession
	 *            the link session.
	 */
	public FCommandReceiver(FLinkSession pSession) {
		this.mSession = pSession;
		this.mMessageInProgress = false;
	}

	/**
	 * Processes a received string.
	 * 
	 * @param pString
	 *            the received string.
	 */
	public void receive(String pString) {
		// Matching is case-insensitive; content lines are stored as received.
		String tLine = pString;
		if (tLine.endsWith("\r\n")) {
			tLine = tLine.substring(0, tLine.length() - 2);
		}

		// An end frame only counts while a message is open; a stray end frame falls through to the
		// header branch below, which starts an empty transmission.
		if (tLine.toLowerCase().startsWith("$<end:") && tLine.endsWith(">")
				&& mMessageInProgress) {
			try {
				// The id is the text between "$<end:" (six characters) and the closing ">", so
				// "$<end:42>" yields 42; a non-numeric or empty id is logged and the frame is
				// dropped.
				mTransmission.setCommandId(Long.parseLong(tLine.substring(6,
						tLine.length() - 1)));
				mSession.commandAnswerReceived(mTransmission);
			} catch (NumberFormatException pE) {
				mLogger.error("The end frame [" + tLine
						+ "] seems to have a wrong id!", pE);
			} finally {
				// Cleared even on a bad id, so the next "$<" header always starts a fresh
				// transmission.
				mMessageInProgress = false;
			}
		} else if (tLine.startsWith("$<") && tLine.endsWith(">")) {
			mTransmission = new FWorkbenchCommandTransmission();
			mMessageInProgress = true;
		} else if (mMessageInProgress) {
			mTransmission.addContentData(tLine);
		}
	}
}
