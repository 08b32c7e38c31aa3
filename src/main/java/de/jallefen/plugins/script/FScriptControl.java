/*
 * Creates a script view for a plugin and appends the plugin's view counter to its caption. It then
 * advances that counter and registers the view with the view manager.
 */
package de.jallefen.plugins.script;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import org.eclipse.swt.graphics.Rectangle;

public class FScriptControl extends FSingleViewControl {

	private final FScriptPlugin mPlugin;


	public FScriptControl(FPlugin pPlugin, FNode pNode) {
		super(pPlugin, pNode);
		
		setView(new FScriptView(this, pNode));

		mPlugin = (FScriptPlugin) pPlugin;
		
		FView tView = getView();
		
		// E.g. caption "X" with counter 3 becomes "X 3", and the next control gets 4.
		tView.setCaption(tView.getCaption() + " "	+ mPlugin.getViewCounter());

		mPlugin.setViewCounter((mPlugin.getViewCounter() + 1));

		if (pNode == null) {
			FViewManager.getManager().addView(tView);
		} else {
			Rectangle tBounds = getView().getBounds();

			FViewManager.getManager().addView(getView(), tBounds.x, tBounds.y);
		}
	}
}
