/*
 * Forwards each log record to an optional wrapped IOutput and, for records at ERROR level, also
 * shows the message in an error dialog. The dialog work is queued on the SWT display thread; a new
 * dialog opens when none is showing, otherwise the message is appended to the open one.
 */
package de.jallefen.project.workbench;

import de.jallefen.app.swt.FSwtApp;
import de.jallefen.logging.Level;

public class FOutputAppender implements IOutput {

    private IOutput mOutput;
    private FErrorNotificationDialog mDialog;

    public FOutputAppender() {
    }

    public FOutputAppender(IOutput pOutput) {
        this();

        mOutput = pOutput;
    }

    /**
     * Opens the error dialog on the UI thread, or adds the message to the one already open.
     */
    private void showErrorDialog(final String pMessage) {
        FSwtApp.SwtApp.getDisplay().asyncExec(() -> {
            // Runs on the UI thread, so mDialog is read and written only there; a closed dialog
            // has a null or disposed shell, which triggers a new one.
            if ((mDialog == null) || (mDialog.getShell() == null) || mDialog.getShell().isDisposed()) {
                mDialog = new FErrorNotificationDialog(pMessage);
                // Non-blocking open lets this queued task return instead of holding the UI thread
                // until the dialog is closed.
                mDialog.setBlockOnOpen(false);
                mDialog.open();
            } else {
                mDialog.addMessage(pMessage);
            }
        });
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
        if (pLevel == Level.ERROR) {
            showErrorDialog(pMessage);
        }
    }
}
