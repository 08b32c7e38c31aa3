/*
 * Wraps an SWT MessageBox. Before the box is built, the constructor may move the parent shell;
 * setText, setMessage and open pass straight through to the box.
 */
package de.jallefen.ui.swt;

import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * A message box over the given shell, which is moved to the middle of the monitor.
 */
public class FMessageBox {

    private final MessageBox mBox;

    public FMessageBox(Monitor pMonitor, Shell pShell, int pStyle) {
        // Only a top-level shell that is not yet shown is moved. A null monitor leaves the shell
        // where it is.
        if (pMonitor != null && pShell.getParent() == null && !pShell.isVisible()) {
            // This sets the shell's top-left corner to the client area's centre: an area at x=0
            // and 1920 wide gives x=960.
            pShell.setLocation(pMonitor.getClientArea().x + pMonitor.getClientArea().width / 2,
                    pMonitor.getClientArea().y + pMonitor.getClientArea().height / 2);
        }
        mBox = new MessageBox(pShell, pStyle);
    }

    public void setText(String pText) {
        mBox.setText(pText);
    }

    public void setMessage(String pMessage) {
        mBox.setMessage(pMessage);
    }

    public int open() {
        return mBox.open();
    }
}
