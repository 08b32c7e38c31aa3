package de.jallefen.module.deviceserver.session;

import de.jallefen.module.deviceserver.command.ICommand;
import de.jallefen.module.deviceserver.transmission.FCommandTransmission;
import de.jallefen.serialport.FException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A session with a device. Sent commands wait here for their answers, which the receiving side
 * hands in by command id; an answer to no waiting command is dropped.
 */
public abstract class FAbstractSession {

	/**
	 * Ids of the commands sent and not yet answered.
	 */
	private final Set<Long> mPending = new HashSet<Long>();

	/**
	 * Answers received and not yet taken, by command id.
	 */
	private final Map<Long, FCommandTransmission> mAnswers = new HashMap<Long, FCommandTransmission>();

	public FAbstractSession() {
	}

	/**
	 * Registers the command as waiting for its answer; subclasses then send its data.
	 */
	public void send(ICommand pCmd) throws FException {
		// mPending is guarded by the mAnswers lock too, so registering, answering and timing out
		// happen in one order.
		synchronized (mAnswers) {
			// The command must be registered before its data goes out, because an answer that
			// arrives earlier is dropped.
			mPending.add(pCmd.getCommandId());
		}
	}

	/**
	 * Sends raw bytes to the device.
	 */
	public abstract void send(byte[] pBytes) throws FException;

	/**
	 * @return the key of this session.
	 */
	public abstract Long getSessionKey();

	/**
	 * Hands in the answer to a sent command.
	 */
	public void commandAnswerReceived(FCommandTransmission pTransmission) {
		synchronized (mAnswers) {
			// Only pending ids are taken, so an answer after a timeout, or a second answer to the
			// same id, is dropped.
			if (mPending.remove(pTransmission.getCommandId())) {
				mAnswers.put(pTransmission.getCommandId(), pTransmission);
				mAnswers.notifyAll();
			}
		}
	}

	/**
	 * Waits for the answer to a sent command.
	 * 
	 * @param pTimeout
	 *            the longest wait in ms.
	 * @return the answer, or null when none came in time (a later answer is then dropped).
	 */
	public FCommandTransmission waitForAnswer(ICommand pCmd, long pTimeout) throws InterruptedException {
		// A timeout of 0 or less returns null at once unless the answer is already stored.
		long tEnd = System.currentTimeMillis() + pTimeout;
		synchronized (mAnswers) {
			// Looping re-checks after wakeups that were meant for other commands.
			while (!mAnswers.containsKey(pCmd.getCommandId())) {
				long tLeft = tEnd - System.currentTimeMillis();
				if (tLeft <= 0) {
					mPending.remove(pCmd.getCommandId());
					return null;
				}
				// tLeft is above 0 here, so this never becomes wait(0), which would wait without
				// end.
				mAnswers.wait(tLeft);
			}
			return mAnswers.remove(pCmd.getCommandId());
		}
	}
}
