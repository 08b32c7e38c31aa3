package de.jallefen.view.controls;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;

/**
 * The connect control: connects and disconnects the links of the views.
 */
public class FConnectionControlControl extends FSingleViewControl {

    public FConnectionControlControl(final FPlugin pPlugin, final FNode pNode) {
        super(pPlugin, pNode);
        // The view is built with the control, so getView() is set as soon as the control exists.
        setView(new FConnectionControlView(this, pNode));
    }
}
