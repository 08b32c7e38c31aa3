/*
 * Creates FNETControl instances for a plugin. The one-argument form builds a fresh control with no
 * saved node by delegating to the two-argument form, which can also restore one from a saved
 * FNode.
 */
package de.jallefen.plugins.net;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

public class FNETControlFactory implements IControlFactory {

    public FNETControl getControl(FPlugin pPlugin) {
        return getControl(pPlugin,null);
    }

    /**
     * Synchronized on this factory, so controls created through it are built one at a time,
     * including the view-counter update in the constructor.
     */
    public synchronized FNETControl getControl(FPlugin pPlugin, FNode pNode) {
        return new FNETControl(pPlugin,pNode);
    }
}
