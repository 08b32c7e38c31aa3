/*
 * Builds one measure control with its view, numbers the view's caption from the plugin's counter,
 * bumps that counter and hands the view to the view manager; a new view (no node) is placed by the
 * manager, a restored one at the view's current x and y.
 */
package de.jallefen.plugins.measure;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Measure control; its view talks to the devices itself, so it has no links.
 */
public class FMeasureControl extends FSingleViewControl {

	private final FMeasurePlugin mPlugin;

	public FMeasureControl(final FPlugin pPlugin, final FNode pNode) {
		super(pPlugin, pNode);

		mPlugin = (FMeasurePlugin) pPlugin;
		setView(new FMeasureView(this, pNode));

		FView tView = getView();
		// With the counter at 1 the caption gets " 1" appended and the counter becomes 2, so each
		// view in the session gets the next number.
		tView.setCaption(tView.getCaption() + " " + mPlugin.getViewCounter());
		Rectangle tBounds = tView.getBounds();
		mPlugin.setViewCounter(mPlugin.getViewCounter() + 1);

		if (pNode == null) {
			FViewManager.getManager().addView(tView);
		} else {
			FViewManager.getManager().addView(tView, tBounds.x, tBounds.y);
		}
	}
}
