/*
 * Plugin that opens stopwatch windows. start binds showControl to the stopwatch_show action, stop
 * unbinds it, and loadView restores a control from a saved node. Each control is a new instance
 * from the factory.
 */
package de.jallefen.plugins.stopwatch;

import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.view.widgets.FView;

public class FStopWatchPlugin extends FPlugin {
    FStopWatchControlFactory mFactory = new FStopWatchControlFactory();

    /**
     * Next caption number. FStopWatchControl appends it to each new view's caption and then raises
     * it by one through setViewCounter.
     */
    private int mViewCounter = 1;

    /**
     * @return Returns the viewCounter.
     */
    public int getViewCounter() {
	return mViewCounter;
    }

    /**
     * @param pViewCounter
     *            The viewCounter to set.
     */
    public void setViewCounter(final int pViewCounter) {
	mViewCounter = pViewCounter;
    }

    @Override
    public boolean init(final FNode pTree) {
	return super.init(pTree);
    }

    @Override
    public boolean start() {
	FSwtActionManager.getManager().addCallback("stopwatch_show", this, "showControl");
	return true;
    }

    @Override
    public boolean stop() {
	FSwtActionManager.getManager().removeCallback(this, "showControl");
	return true;
    }

    public void showControl(final FSwtAction pAction) {
	mFactory.getControl(this);
    }

    @Override
    public FView loadView(final FNode pSaved) {
	return mFactory.getControl(this, pSaved).getView();
    }
}
