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
 * This settings pane contains settings related to the application shutdown
 * process.
 *
 */
public class FShutdownSettingsPane extends FAbstractSettingsPane
{


    // ******************************************************************
    // * MEMBERS - BEGIN
    // *

    /**
     * THis checkbox configures the behaviour on showing the save dialog on
     * exit.
     */
    private Button mCbHideSave;

    /**
     * This checkbox configures whether the active profile is saved
     * automatically on exit.
     */
    private Button mCbAutoSave;

    // *
    // * MEMBERS - END
    // ******************************************************************

    /**
     * Constructor for the settings pane.
     *
     * @param pParent
     *            contain the parent composite
     */
    public FShutdownSettingsPane(Composite pParent)
    {
        super(pParent);
        // The checkboxes must exist before updateContent reads them, so creation comes first.
        createContent();
        // Writing back right away stores "0" for flags that were unset, and disables auto save
        // when the hide box starts unchecked.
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
                "Configure the detailed application behaviour while the shutdown process.");
        GridData tData = new GridData(SWT.FILL, GridData.CENTER, true, false);
        tInfoLabel.setLayoutData(tData);

        tData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        tData.verticalIndent = 20;
        mCbHideSave = new Button(this, SWT.CHECK);
        mCbHideSave.setText("Hide the profile save dialog on shutdown.");
        mCbHideSave.setLayoutData(tData);

        // The stored value is compared with "1" only; any other value, including an unset one,
        // shows the box as unchecked.
        mCbHideSave.setSelection(FApp.AppDb.getSettings().node("profiles")
                .property("hideSaveOnExit").equals("1"));

        tData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        mCbAutoSave = new Button(this, SWT.CHECK);
        mCbAutoSave.setText(
                "Save the active profile automatically on shutdown.");
        mCbAutoSave.setLayoutData(tData);
        mCbAutoSave.setSelection(FApp.AppDb.getSettings().node("profiles")
                .property("autoSaveOnExit").equals("1"));

        // listener
        Listener tListener = new Listener()
        {
            @Override
            public void handleEvent(Event pEvent)
            {
                switch (pEvent.type)
                {
                case SWT.Selection:
                    // Both checkboxes lead to the same refresh, because each change must rewrite
                    // both flags and the enabled state of the auto save box.
                    if (pEvent.widget.equals(getCbHideSave()))
                    {
                        updateContent();
                    }
                    else if (pEvent.widget.equals(getCbAutoSave()))
                    {
                        updateContent();
                    }
                // The Selection case falls through to default, which only breaks, so nothing extra
                // runs.
                default:
                    break;
                }
            }
        };
        mCbHideSave.addListener(SWT.Selection, tListener);
        mCbAutoSave.addListener(SWT.Selection, tListener);

        pack(); // make everything visible
    }

    /**
     * This method enables the auto save checkbox depending on the hide save
     * checkbox and stores the current checkbox states in the settings.
     */
    protected void updateContent()
    {
        // Auto save can only be changed while the save dialog is hidden; its stored flag is still
        // written when the box is disabled.
        getCbAutoSave().setEnabled(getCbHideSave().getSelection());
        FApp.AppDb.getSettings().node("profiles").putProperty("hideSaveOnExit",
                getCbHideSave().getSelection() ? "1" : "0");
        FApp.AppDb.getSettings().node("profiles").putProperty("autoSaveOnExit",
                getCbAutoSave().getSelection() ? "1" : "0");
        // Every change saves the settings at once, so a toggle persists even if the dialog is left
        // without confirmation.
        FApp.AppDb.save(FAppDb.SETTINGS);
    }

    public final synchronized Button getCbHideSave()
    {
        return mCbHideSave;
    }

    public final synchronized Button getCbAutoSave()
    {
        return mCbAutoSave;
    }

}
