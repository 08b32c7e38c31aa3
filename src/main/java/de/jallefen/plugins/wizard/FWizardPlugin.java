package de.jallefen.plugins.wizard;

import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.view.widgets.FView;

/**
 * Plugin that opens the setup wizard on "wizard_show" and restores a saved one (e.g. from the
 * wizard mode profile).
 */
public class FWizardPlugin extends FPlugin {

    FWizardControlFactory mFactory = new FWizardControlFactory();

    @Override
    public boolean start() {
        // Must match the "create" property that FWizardView writes for new views.
        FSwtActionManager.getManager().addCallback("wizard_show", this, "showControl");
        return true;
    }

    @Override
    public boolean stop() {
        // Removes the callback that start registered for this target and method name.
        FSwtActionManager.getManager().removeCallback(this, "showControl");
        return true;
    }

    public void showControl(final FSwtAction pAction) {
        // An open wizard is reused, so a second request does not open a second one.
        mFactory.getControl(this);
    }

    @Override
    public FView loadView(final FNode pSaved) {
        // A restored view also becomes the single live wizard of the factory.
        return mFactory.getControl(this, pSaved).getView();
    }
}
