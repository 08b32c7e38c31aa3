/*
 * Builds a settings pane whose single checkbox mirrors the "disable" property of the
 * startup/recovery settings node. The constructor first creates the widgets and loads the stored
 * state into the checkbox, then calls updateContent once to write that state back and save the
 * settings. After that, each selection on the checkbox repeats the write and save, so the stored
 * value follows every click without a separate apply step.
 */
package de.jallefen.plugins.framework;

import de.jallefen.app.FApp;
import de.jallefen.app.FAppDb;
import de.jallefen.project.workbench.app.settings.FAbstractSettingsPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * This settings pane contains settings related to the application startup
 * process.
 *
 */
public class FStartupSettingsPane extends FAbstractSettingsPane
{


    // ******************************************************************
    // * MEMBERS - BEGIN
    // *

    /**
     * This checkbox configures whether autosaving for crash recovery is
     * disabled.
     */
    private Button mCbDisableRecovery;

    // *
    // * MEMBERS - END
    // ******************************************************************

    /**
     * Constructor for the settings pane.
     *
     * @param pParent
     *            contain the parent composite
     */
    public FStartupSettingsPane(Composite pParent)
    {
        super(pParent);
        // createContent must run before updateContent, because updateContent reads the checkbox
        // field, which is unset until createContent assigns it.
        createContent();
        updateContent();
    }

    /**
     * Method creates the contents of this object.
     */
    private void createContent()
    {
        setLayout(new GridLayout(1, false));
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Label tInfoLabel = new Label(this, SWT.FLAT);
        tInfoLabel.setText(
                "Configure the detailed application behaviour while the startup process.");
        GridData tData = new GridData(SWT.FILL, GridData.CENTER, true, false);
        tInfoLabel.setLayoutData(tData);

        tData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        tData.verticalIndent = 20;
        mCbDisableRecovery = new Button(this, SWT.CHECK);
        mCbDisableRecovery.setText(
                "Disable autosaving. Note: The system needs autosaving for recovery from previous crashes.");
        mCbDisableRecovery.setLayoutData(tData);
        // Only the exact text "1" checks the box. A stored "true" or any other value leaves it
        // unchecked, and the constructor's updateContent call then rewrites it as "0".
        mCbDisableRecovery.setSelection(FApp.AppDb.getSettings()
                .node("startup", "recovery").property("disable").equals("1"));

        // listener
        Listener tListener = new Listener()
        {

            @Override
            public void handleEvent(Event pEvent)
            {
                switch (pEvent.type)
                {
                case SWT.Selection:
                    if (pEvent.widget.equals(getCbDisableRecovery()))
                    {
                        updateContent();
                    }
                default:
                    break;
                }

            }
        };

        mCbDisableRecovery.addListener(SWT.Selection, tListener);

        pack(); // make everything visible
    }

    /**
     * This method stores the current checkbox state in the settings.
     */
    protected void updateContent()
    {
        // The value is written in the same "1"/"0" form that createContent reads, and the SETTINGS
        // store is saved at once rather than when the pane closes.
        FApp.AppDb.getSettings().node("startup", "recovery").putProperty(
                "disable", getCbDisableRecovery().getSelection() ? "1" : "0");
        FApp.AppDb.save(FAppDb.SETTINGS);
    }

    public final synchronized Button getCbDisableRecovery()
    {
        return mCbDisableRecovery;
    }
}
