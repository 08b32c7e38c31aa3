package de.jallefen.plugins;

import de.jallefen.object.tree.FNode;
import de.jallefen.view.widgets.FView;

/**
 * A control with one view.
 */
public class FSingleViewControl extends FControl {

    private FView mView;

    public FSingleViewControl(final FPlugin pPlugin, final FNode pNode) {
        super(pPlugin, pNode);
    }

    public FView getView() {
        return mView;
    }

    public void setView(FView pView) {
        mView = pView;
    }

    /**
     * The control's view was closed: the control forgets it.
     */
    public void viewClosed(FView pView) {
        if (mView == pView) {
            mView = null;
        }
    }
}
