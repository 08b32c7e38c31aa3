/*
 * Builds a new FScriptControl on every call and caches none; the one-argument form passes a null
 * node, which marks a fresh control rather than one restored from a saved node.
 */
package de.jallefen.plugins.script;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

public class FScriptControlFactory implements IControlFactory {
    /*
     * (non-Javadoc)
     * @see de.jallefen.plugins.IControlFactory#getControl(de.jallefen.plugins.FPlugin)
     */
    @Override
    public FScriptControl getControl(final FPlugin pPlugin) {
	return getControl(pPlugin, null);
    }

    /*
     * (non-Javadoc)
     * @see de.jallefen.plugins.IControlFactory#getControl(de.jallefen.plugins.FPlugin,
     *      de.jallefen.object.tree.FNode)
     */
    @Override
    public synchronized FScriptControl getControl(FPlugin pPlugin, FNode pNode) {
	return new FScriptControl(pPlugin, pNode);
    }
}
