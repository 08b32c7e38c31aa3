/*
 * Builds a new FStopWatchControl on every call. The one-argument form passes a null node, which
 * gives a fresh view placed by the view manager; a saved node restores a view at its bounds.
 */
package de.jallefen.plugins.stopwatch;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

public class FStopWatchControlFactory implements IControlFactory {
    /*
     * (non-Javadoc)
     * @see de.jallefen.plugins.IControlFactory#getControl(de.jallefen.plugins.FPlugin)
     */
    @Override
    public FStopWatchControl getControl(final FPlugin pPlugin) {
	return getControl(pPlugin, null);
    }

    /*
     * (non-Javadoc)
     * @see de.jallefen.plugins.IControlFactory#getControl(de.jallefen.plugins.FPlugin,
     *      de.jallefen.object.tree.FNode)
     */
    @Override
    public synchronized FStopWatchControl getControl(FPlugin pPlugin, FNode pNode) {
	return new FStopWatchControl(pPlugin, pNode);
    }

}
