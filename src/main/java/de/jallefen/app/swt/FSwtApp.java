/*
 * Adds the SWT display to the base application and registers the instance in SwtApp. Subclasses
 * supply the main shell and monitor.
 */
package de.jallefen.app.swt;

import de.jallefen.app.FApp;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * An SWT application: its display and main window.
 */
public abstract class FSwtApp extends FApp {

    public static FSwtApp SwtApp;

    private final Display mDisplay;

    public FSwtApp(String pName) {
        super(pName);
        // Set before Display.getDefault() so that the display it creates carries the name.
        Display.setAppName(pName);
        mDisplay = Display.getDefault();
        SwtApp = this;
    }

    public Display getDisplay() {
        return mDisplay;
    }

    public abstract Shell getShell();

    public abstract Monitor getMonitor();
}
