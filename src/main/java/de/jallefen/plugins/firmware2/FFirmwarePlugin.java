package de.jallefen.plugins.firmware2;

import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.view.widgets.FView;

public class FFirmwarePlugin extends FPlugin {

	FFirmwareControlFactory mFactory = new FFirmwareControlFactory();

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
		// Binds the "firmware_show2" action to showControl by method name, so renaming that method
		// breaks the action.
		FSwtActionManager.getManager().addCallback("firmware_show2", this,
				"showControl");
		return true;
	}

	@Override
	public boolean stop() {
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
		// The returned control is not kept; it registers its own view with the manager.
		mFactory.getControl(this);
	}

	@Override
	public FView loadView(FNode pSaved) {
		return mFactory.getControl(this, pSaved).getView();
	}

}
