/*
 * Builds a settings page with one spinner for the number of zoom animation steps, backed by
 * FConnectionSettings. The spinner starts from the stored value, and every change writes it back
 * and saves the settings store each time.
 */
package de.jallefen.plugins.framework;

import de.jallefen.project.workbench.app.settings.FAbstractSettingsPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;

public class FConnectionSettingsPane extends FAbstractSettingsPane {

    private Spinner mSpZoomSteps;

    public FConnectionSettingsPane(Composite pParent) {

        super(pParent);

        createContent();
        // Writing the loaded value back right away means the fallback of 20 gets stored; that
        // fallback is used when the stored value is not a valid integer.
        updateContent();
    }

    private void createContent() {

        // Two columns: the info label spans both, then the spinner sits beside its caption,
        // indented 20 px down.
        this.setLayout(new GridLayout(2, false));
        this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Label tInfoLabel = new Label(this, SWT.FLAT);
        tInfoLabel.setText("Configure the different aspects of your connection view here.");

        GridData tData = new GridData(SWT.FILL, GridData.CENTER, true, false);
        tData.horizontalSpan = 2;
        tInfoLabel.setLayoutData(tData);

        tData = new GridData(SWT.LEFT, SWT.TOP, true, false);
        tData.verticalIndent = 20;

        mSpZoomSteps = new Spinner(this, SWT.BORDER);
        // The range is 0 to 50; the arrows step by 1 and the page keys by 10.
        mSpZoomSteps.setMinimum(0);
        mSpZoomSteps.setMaximum(50);
        mSpZoomSteps.setSelection(FConnectionSettings.getZoomSteps());
        mSpZoomSteps.setIncrement(1);
        mSpZoomSteps.setPageIncrement(10);
        mSpZoomSteps.setLayoutData(tData);

        Label tLabel = new Label(this, SWT.FLAT);
        tLabel.setText("Count of steps for zoom animation.");

        Listener tListener = new Listener() {

            @Override
            public void handleEvent(Event pEvent) {

                switch (pEvent.type) {
                    case SWT.Selection:
                        // Each selection change, every arrow click included, reaches setZoomSteps
                        // and saves the settings store.
                        if (pEvent.widget.equals(FConnectionSettingsPane.this.getSpZoomSteps()))
                            updateContent();
                    break;
                }
            }
        };
        // add listeners now

        getSpZoomSteps().addListener(SWT.Selection, tListener);

        pack();
    }

    protected void updateContent() {

        FConnectionSettings.setZoomSteps(getSpZoomSteps().getSelection());
    }

    // Getter ********************************************

    public final synchronized Spinner getSpZoomSteps() {

        return mSpZoomSteps;
    }
}
