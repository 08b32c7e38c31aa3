package de.jallefen.plugins.aes;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

/**
 * Factory for AES controls; every call builds a new control and view.
 */
public class FAesControlFactory implements IControlFactory {

    @Override
    public FAesControl getControl(final FPlugin pPlugin) {
	// A null node means a new view, which the view manager places.
	return getControl(pPlugin, null);
    }

    @Override
    public synchronized FAesControl getControl(final FPlugin pPlugin, final FNode pNode) {
	// Controls are built one at a time.
	return new FAesControl(pPlugin, pNode);
    }
}
