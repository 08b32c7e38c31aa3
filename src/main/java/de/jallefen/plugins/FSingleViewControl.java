package de.jallefen.plugins;

import de.jallefen.object.tree.FNode;
import de.jallefen.view.widgets.FView;

/**
 * A control with one view.
 */
public class FSingleViewControl extends FControl {

    /**
     * Kept here because FControl does not keep the node.
     */
    private final FNode mNode;

    /**
     * Null until a subclass sets its view after construction.
     */
    private FView mView;

    public FSingleViewControl(final FPlugin pPlugin, final FNode pNode) {
        super(pPlugin, pNode);
        mNode = pNode;
    }

    /**
     * @return the saved view node the control was built from, or null for a new view
     */
    public FNode getNode() {
        return mNode;
    }

    public FView getView() {
        return mView;
    }

    public void setView(FView pView) {
        mView = pView;
    }

    /**
     * Told by a view whose window was closed.
     */
    public void viewClosed(FView pView) {
    }
}
