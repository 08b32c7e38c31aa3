/*
 * Creates a new FConsoleControl on every call. The one-argument form passes a null node, which
 * gives a fresh console instead of a restored one.
 */
package de.jallefen.plugins.console;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

public class FConsoleControlFactory implements IControlFactory
{
    /** {@inheritDoc} */
    @Override
    public FConsoleControl getControl( FPlugin pPlugin )
    {
        return getControl( pPlugin, null );
    }

    /** {@inheritDoc} */
    @Override
    public synchronized FConsoleControl getControl( FPlugin pPlugin, FNode pNode )
    {
        return new FConsoleControl( pPlugin, pNode );
    }
}
