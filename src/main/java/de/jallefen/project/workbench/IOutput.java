/*
 * Receives one log record: its level, the message text and a thread string.
 */
package de.jallefen.project.workbench;

import de.jallefen.logging.Level;

public interface IOutput {

    public void log(final Level pLevel, final String pMessage, final String pThread);
}
