package de.jallefen.project.workbench;

/**
 * Holds the output target that log text is routed to. setOutput is synchronized so that it can be
 * replaced from another thread.
 */
public class FOutputAppender {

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
}
