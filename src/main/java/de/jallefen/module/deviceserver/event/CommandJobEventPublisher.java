package de.jallefen.module.deviceserver.event;

/**
 * Tells whoever listens that a command job has run.
 */
public interface CommandJobEventPublisher {

	/**
	 * @param pSuccess
	 *            true if every command of the job succeeded.
	 */
	void commandJobCompleted(long pJobId, boolean pSuccess);
}
