/*
 * Holds a view's model bounds, its reference view and a highlight flag; synchronized accessors let
 * different threads read and write them consistently. The getter returns the stored Rectangle
 * itself, so a caller that changes it changes this state.
 */
package de.jallefen.project.workbench;

import de.jallefen.view.widgets.FView;

import org.eclipse.swt.graphics.Rectangle;

public class FViewInfo {

    private Rectangle mModelBounds;
    private de.jallefen.view.widgets.FView mReferenceView;
    private boolean   mHighlighted;

    public final synchronized Rectangle getModelBounds() {
        return mModelBounds;
    }

    public final synchronized void setModelBounds(Rectangle pModelBounds) {
        mModelBounds = pModelBounds;
    }

    public final synchronized FView getReferenceView() {
        return mReferenceView;
    }

    public final synchronized void setReferenceView(FView pReferenceView) {
        mReferenceView = pReferenceView;
    }

    public final synchronized boolean isHighlighted() {
        return mHighlighted;
    }

    public final synchronized void setHighlighted(boolean pHighlighted) {
        mHighlighted = pHighlighted;
    }
}
