/*
 * Plugin that opens script controls. start binds showControl to the script_show action, stop
 * unbinds it, and loadView rebuilds a control from a saved node and returns that control's view.
 * Every control comes from the shared factory.
 */
package de.jallefen.plugins.script;

import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.view.widgets.FView;

public class FScriptPlugin extends FPlugin {

    FScriptControlFactory mFactory = new FScriptControlFactory();

    /**
     * Starts at 1 and is read and written only through the accessors; nothing in this class
     * advances it.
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
	FSwtActionManager.getManager().addCallback("script_show", this, "showControl");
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
