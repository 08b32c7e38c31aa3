package de.jallefen.plugins.wizard.pages;

import com.fasterxml.jackson.databind.JsonNode;

import org.eclipse.swt.widgets.Composite;

public class BaseWizardPage extends AbstractWizardPage {

    /**
     * Adds nothing to AbstractWizardPage; pages that need no extra behaviour use it as is.
     */
    public BaseWizardPage(final JsonNode p_pageData, final JsonNode p_wizardData) {
        super(p_pageData, p_wizardData);
    }

    /**
     * @return the content pane that createControls built for this page (see getmContentPane)
     */
    public Composite getContentPane() {
        return getmContentPane();
    }
}
