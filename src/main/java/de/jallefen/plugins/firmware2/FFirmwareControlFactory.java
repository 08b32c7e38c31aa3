package de.jallefen.plugins.firmware2;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

public class FFirmwareControlFactory implements IControlFactory {
	
	/**
	 * @see de.jallefen.plugins.IControlFactory#getControl(de.jallefen.plugins.FPlugin)
	 */
	@Override
	public FFirmwareControl getControl(FPlugin pPlugin) {
		return getControl(pPlugin, null);
	}

	/**
	 * Returns a new control.
	 * 
	 * @param pPlugin
	 *            the plugin reference.
	 * @param pNode
	 *            the node to load from.
	 * @return a new control.
	 */
	@Override
	public synchronized FFirmwareControl getControl(FPlugin pPlugin, FNode pNode) {
		FFirmwareControl tControl;
		tControl = new FFirmwareControl(pPlugin, pNode);
		return tControl;
	}

}
