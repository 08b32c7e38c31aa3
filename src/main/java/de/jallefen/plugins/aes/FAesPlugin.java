/*
 * Registers a plugin whose "aes_show" action opens a new control built by FAesControlFactory.
 * start and stop add and remove the callback that maps that action to showControl. loadView
 * rebuilds a control from a saved node and returns its view.
 */
package de.jallefen.plugins.aes;

import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.view.widgets.FView;

/**
 * Plugin entry point class for control aes 
 */
public class FAesPlugin extends FPlugin
{
    /**
     * Builds every control this plugin opens; showControl uses it on each action, and loadView
     * uses it for saved state.
     */
    FAesControlFactory mFactory = new FAesControlFactory();

    /** {@inheritDoc} */
    @Override
    public boolean init( FNode pTree )
    {
        return super.init( pTree );
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean start() 
    {
        FSwtActionManager.getManager().addCallback( "aes_show" , this, "showControl" );
        return true;
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean stop() 
    {
        FSwtActionManager.getManager().removeCallback( this, "showControl" );
        return true;
    }
    
    /** Calls from callback to factory for new control */
    public void showControl( FSwtAction pAction )
    {
        // The returned control is not kept; each "aes_show" action creates another one.
        mFactory.getControl( this );
    }
    
    /** {@inheritDoc} */
    @Override
    public FView loadView( FNode pSaved )
    {
        return mFactory.getControl( this, pSaved ).getView();
    }
}
