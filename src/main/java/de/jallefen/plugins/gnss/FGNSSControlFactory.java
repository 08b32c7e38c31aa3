package de.jallefen.plugins.gnss;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

/**
 * Control factory. This factory instantiates {@link FGNSSControl} instances.
 */
public class FGNSSControlFactory implements IControlFactory
{
    /* --------------------------------------------------------------------- */
    /* getControl */
    /* --------------------------------------------------------------------- */
    /**
     * Creates a new empty <code>FGNSSControl</code> when no saved node is
     * supplied.
     */
    @Override
    public FGNSSControl getControl(FPlugin pPlugin)
    {
        // A null node makes the control open an empty view placed by the view manager.
        return getControl(pPlugin, null);
    }

    /* --------------------------------------------------------------------- */
    /* getControl */
    /* --------------------------------------------------------------------- */
    /**
     * Creates a new <code>FGNSSControl</code> from the supplied node.
     */
    @Override
    public synchronized FGNSSControl getControl(FPlugin pPlugin, FNode pNode)
    {
        // Every call builds a new control and thus a new view window.
        return new FGNSSControl(pPlugin, pNode);
    }
}
