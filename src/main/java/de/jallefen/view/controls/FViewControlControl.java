/*
 * Holds the views that FViewControlView leaves out of its table. Adding a view refreshes that
 * table at once, so the view drops out of it.
 */
package de.jallefen.view.controls;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.view.widgets.FView;

import java.util.ArrayList;
import java.util.List;

/**
 * The view control: lists the open views, except those on its ignore list.
 */
public class FViewControlControl extends FSingleViewControl {

    private final List<FView> mIgnoreList = new ArrayList<>();

    public FViewControlControl(final FPlugin pPlugin, final FNode pNode) {
        super(pPlugin, pNode);
        setView(new FViewControlView(this, pNode));
    }

    /**
     * The cast assumes getView returns the FViewControlView set in the constructor.
     */
    public void addToIgnoreList(FView pView) {
        mIgnoreList.add(pView);
        ((FViewControlView) getView()).updateCanvas();
    }

    /**
     * Found by equals, so a view added twice still counts as one ignored view.
     */
    public boolean isIgnored(FView pView) {
        return mIgnoreList.contains(pView);
    }
}
