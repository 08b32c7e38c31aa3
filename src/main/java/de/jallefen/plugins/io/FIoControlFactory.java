/*
 * Builds FIoControl instances; the one-argument form passes a null node, so the control and its
 * view start as a new window rather than a restored one.
 */
package de.jallefen.plugins.io;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

public class FIoControlFactory implements IControlFactory {

	@Override
	public FIoControl getControl(final FPlugin pPlugin) {
		return getControl(pPlugin, null);
	}


	@Override
	public synchronized FIoControl getControl(final FPlugin pPlugin, final FNode pNode) {
		return new FIoControl(pPlugin, pNode);
	}
}
