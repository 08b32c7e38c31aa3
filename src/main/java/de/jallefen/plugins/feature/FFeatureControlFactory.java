/*
 * Creates a new feature control on each call; the one-argument form passes a null node, giving a
 * fresh view, while a saved node places the view at its stored position.
 */
package de.jallefen.plugins.feature;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

public class FFeatureControlFactory implements IControlFactory {
	
	@Override
	public FFeatureControl getControl(FPlugin pPlugin) {
		return getControl(pPlugin, null);
	}

	@Override
	public synchronized FFeatureControl getControl(FPlugin pPlugin, FNode pNode) {
		FFeatureControl tControl;
		tControl = new FFeatureControl(pPlugin, pNode);
		return tControl;
	}

}
