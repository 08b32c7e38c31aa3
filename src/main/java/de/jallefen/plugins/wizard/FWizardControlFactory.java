package de.jallefen.plugins.wizard;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

/**
 * Holds at most one live wizard, since the wizard pages share their state (StorageObject).
 */
public class FWizardControlFactory implements IControlFactory {

    private FWizardControl mControl;

    @Override
    public FWizardControl getControl(final FPlugin pPlugin) {
        // This overload is not synchronized itself, but it goes through the synchronized one.
        return getControl(pPlugin, null);
    }

    @Override
    public synchronized FWizardControl getControl(final FPlugin pPlugin, final FNode pNode) {
        // A closed wizard counts as none, so the next request builds a new one.
        if ((mControl == null) || mControl.getView().isDisposed()) {
            // pNode is only used when a new wizard is built. A live wizard is returned as it is,
            // whatever pNode holds.
            mControl = new FWizardControl(pPlugin, pNode);
        }
        return mControl;
    }
}
