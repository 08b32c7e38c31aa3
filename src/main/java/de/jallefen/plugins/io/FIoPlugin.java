/*
 * Registers showControl under the io_show action while started and removes it on stop. Each call
 * opens a fresh I/O window, and loadView rebuilds one from a saved node through the same factory.
 */
package de.jallefen.plugins.io;

import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.view.widgets.FView;

public class FIoPlugin extends FPlugin {

	FIoControlFactory mFactory      = new FIoControlFactory();

	/**
	 * Read and then incremented by every FIoControl constructor to number the window captions,
	 * starting at 1.
	 */
	private int       mViewCounter = 1;


	public int getViewCounter() {
		return mViewCounter;
	}


	public void setViewCounter(final int pViewCounter) {
		mViewCounter = pViewCounter;
	}


	@Override
	public boolean init(final FNode pTree) {
		return super.init(pTree);
	}


	@Override
	public boolean start() {

		FSwtActionManager.getManager().addCallback("io_show", this, "showControl");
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
