package de.jallefen.plugins.feature;

import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.view.widgets.FView;

public class FFeaturePlugin extends FPlugin {
	FFeatureControlFactory mFactory = new FFeatureControlFactory();

	/**
	 * The view counter
	 */
	private int mViewCounter = 1;

	/**
	 * Returns the view counter.
	 * 
	 * @return the view counter.
	 */
	public int getViewCounter() {
		return mViewCounter;
	}

	/**
	 * Sets the view counter.
	 * 
	 * @param pViewCounter
	 *            the new view counter.
	 */
	public void setViewCounter(int pViewCounter) {
		mViewCounter = pViewCounter;
	}

	@Override
	public boolean init(FNode pTree) {
		return super.init(pTree);
	}

	@Override
	public boolean start() {
		// Binds the "feature_show" action to showControl by method name, so renaming that method
		// breaks the action.
		FSwtActionManager.getManager()
				.addCallback("feature_show", this, "showControl");
		return true;
	}

	@Override
	public boolean stop() {
		// Must use the same method name as in start() to remove the callback.
		FSwtActionManager.getManager().removeCallback(this, "showControl");
		return true;
	}

	/**
	 * Creates a new control.
	 * 
	 * @param pAction
	 *            the action that requested the control.
	 */
	public void showControl(FSwtAction pAction) {
		mFactory.getControl(this);
	}

	@Override
	public FView loadView(FNode pSaved) {
		return mFactory.getControl(this, pSaved).getView();
	}

}
