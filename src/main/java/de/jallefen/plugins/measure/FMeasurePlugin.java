package de.jallefen.plugins.measure;

import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.view.widgets.FView;

/**
 * Plugin that opens measure views on "measure_show" and restores saved ones.
 */
public class FMeasurePlugin extends FPlugin {
	FMeasureControlFactory mFactory = new FMeasureControlFactory();

	/**
	 * Next caption number; the control reads it and then increments it.
	 */
	private int mViewCounter = 1;

	public int getViewCounter() {
		return mViewCounter;
	}

	public void setViewCounter(final int pViewCounter) {
		mViewCounter = pViewCounter;
	}

	@Override
	public boolean start() {
		// Must match the "create" property that FMeasureView writes for new views.
		FSwtActionManager.getManager().addCallback("measure_show", this, "showControl");
		return true;
	}

	@Override
	public boolean stop() {
		// Undoes the registration made in start, so "measure_show" opens no more views.
		FSwtActionManager.getManager().removeCallback(this, "showControl");
		return true;
	}

	public void showControl(final FSwtAction pAction) {
		// Each action opens one more view; the action's details are not read.
		mFactory.getControl(this);
	}

	@Override
	public FView loadView(final FNode pSaved) {
		// A restored view also takes a caption number from the counter.
		return mFactory.getControl(this, pSaved).getView();
	}
}
