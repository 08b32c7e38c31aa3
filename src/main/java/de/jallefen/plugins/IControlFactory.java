package de.jallefen.plugins;

import de.jallefen.object.tree.FNode;

/**
 * Builds a plugin's controls: a new one, or one restored from its saved view node.
 */
public interface IControlFactory {

    public FControl getControl(FPlugin pPlugin);

    /**
     * pNode is null for a new control.
     */
    public FControl getControl(FPlugin pPlugin, FNode pNode);
}
