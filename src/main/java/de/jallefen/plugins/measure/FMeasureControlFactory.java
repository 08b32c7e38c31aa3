package de.jallefen.plugins.measure;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

/**
 * Factory for measure controls; every call builds a new control and view.
 */
public class FMeasureControlFactory implements IControlFactory {

	@Override
	public FMeasureControl getControl(final FPlugin pPlugin) {
		// A null node means a new view with no saved state.
		return getControl(pPlugin, null);
	}

	/**
	 * Synchronized, so controls are built one at a time and each reads and bumps the plugin's
	 * counter alone.
	 */
	@Override
	public synchronized FMeasureControl getControl(final FPlugin pPlugin, final FNode pNode) {
		return new FMeasureControl(pPlugin, pNode);
	}
}
