package de.jallefen.project.workbench;

import de.jallefen.logging.Level;

/**
 * Holds the output target that log text is routed to. setOutput is synchronized so that it can be
 * replaced from another thread.
 */
public class FOutputAppender implements IOutput {

    private IOutput mOutput;
    private FErrorNotificationDialog mDialog;

    public FOutputAppender() {
    }

    public FOutputAppender(IOutput pOutput) {
        this();

        mOutput = pOutput;
    }

    private void showErrorDialog(String pMessage) {
    }

    public void close() {
    }

    public boolean requiresLayout() {
        return false;
    }

    public final synchronized void setOutput(IOutput pOutput) {
        mOutput = pOutput;
    }

    @Override
    public synchronized void log(final Level pLevel, final String pMessage, final String pThread) {
        if (mOutput != null) {
            mOutput.log(pLevel, pMessage, pThread);
        }
    }
}
