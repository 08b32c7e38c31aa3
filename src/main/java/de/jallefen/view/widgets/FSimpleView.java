package de.jallefen.view.widgets;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;

/**
 * A view whose contents fill the whole window.
 */
public class FSimpleView extends FView {

    /**
     * This takes FView's arguments unchanged. A null pSaved gives the view a new number.
     */
    public FSimpleView(final FControl pControl, final FNode pSaved, final int pStyle) {
        super(pControl, pSaved, pStyle);
    }
}
