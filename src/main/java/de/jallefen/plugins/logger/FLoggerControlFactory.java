package de.jallefen.plugins.logger;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

/**
 * Factory for log player controls; every call builds a new control and view.
 */
public class FLoggerControlFactory implements IControlFactory {

	@Override
	public FLoggerControl getControl(final FPlugin pPlugin) {
		// A null node means a new view with no saved state.
		return getControl(pPlugin, null);
	}

	@Override
	public synchronized FLoggerControl getControl(final FPlugin pPlugin, final FNode pNode) {
		return new FLoggerControl(pPlugin, pNode);
	}
}
