package de.jallefen.plugins.wizard;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.view.FViewManager;

import org.eclipse.swt.graphics.Rectangle;

/**
 * The control of the setup wizard; it has no links, the pages talk to the device themselves.
 */
public class FWizardControl extends FSingleViewControl {

    /**
     * A new wizard is placed by the view manager, a restored one at its saved place.
     */
    public FWizardControl(final FPlugin pPlugin, final FNode pNode) {
        super(pPlugin, pNode);
        setView(new FWizardView(this, pNode));
        if (pNode == null) {
            // Without a saved node, the view manager picks the place.
            FViewManager.getManager().addView(getView());
        } else {
            // The bounds come from the view built from the saved node, so it reopens where it was.
            final Rectangle tBounds = getView().getBounds();
            FViewManager.getManager().addView(getView(), tBounds.x, tBounds.y);
        }
    }
}
