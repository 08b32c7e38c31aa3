package de.jallefen.plugins.wizard;

import de.jallefen.plugins.wizard.pages.EWizardPageId;

/**
 * A wizard button that leads to a page: "target" is the id of the page it shows, unless the page
 * decides otherwise in getNextPage.
 */
public class WizardTargetButton extends WizardBaseButton {

    /**
     * Jackson binds "target" by enum name. A name that is not an EWizardPageId makes reading fail.
     */
    private EWizardPageId mTarget;

    public EWizardPageId getTarget() {
        return mTarget;
    }

    public void setTarget(final EWizardPageId pTarget) {
        mTarget = pTarget;
    }
}
