/*
 * Sets up the command console plugin. init replaces the default console colors with any configured
 * ones before the base init runs. start and stop add and remove the "cmdconsole_show" callback,
 * and showControl and loadView create controls through the factory. The view counter is shared by
 * all consoles of this plugin and numbers their captions.
 */
package de.jallefen.plugins.console;

import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.console.settings.FConsoleColors;
import de.jallefen.view.widgets.FView;

import org.eclipse.swt.graphics.Color;

public class FConsolePlugin extends FPlugin 
{
    FConsoleControlFactory mFactory = new FConsoleControlFactory();
    /**
     * Starts at 1; each FConsoleControl reads it for its caption and then increments it.
     */
    private int mViewCounter = 1;
    
	public int getViewCounter() 
	{
		return mViewCounter;
	}

	public void setViewCounter( int pViewCounter ) 
	{
		mViewCounter = pViewCounter;
	}

    @Override
	public boolean init( FNode pTree )
	{
		// Each of the six keys is read and converted, and the static color is replaced only when a
		// color comes back, so the built-in default stays when the value is absent or unusable.
		Color tColor = FConsoleColors.colorFromRgb( FConsoleColors.readRgb( "action" ) ); //$NON-NLS-1$
		if( tColor != null )
		{
			FConsoleColors.ACTION = tColor;
		}
		tColor = FConsoleColors.colorFromRgb( FConsoleColors.readRgb( "error" ) ); //$NON-NLS-1$
		if( tColor != null )
		{
			FConsoleColors.ERROR = tColor;
		}
		tColor = FConsoleColors.colorFromRgb( FConsoleColors.readRgb( "state" ) ); //$NON-NLS-1$
		if( tColor != null )
		{
			FConsoleColors.STATE = tColor;
		}
		tColor = FConsoleColors.colorFromRgb( FConsoleColors.readRgb( "event" ) ); //$NON-NLS-1$
		if( tColor != null )
		{
			FConsoleColors.EVENT = tColor;
		}
		tColor = FConsoleColors.colorFromRgb( FConsoleColors.readRgb( "other" ) ); //$NON-NLS-1$
		if( tColor != null )
		{
			FConsoleColors.OTHERS = tColor;
		}
		tColor = FConsoleColors.colorFromRgb( FConsoleColors.readRgb( "outgoing" ) ); //$NON-NLS-1$
		if( tColor != null )
		{
			FConsoleColors.OUTGOING_PFAL = tColor;
		}
		// Base init runs only after the colors are set, so anything it creates already sees the
		// configured values.
		return super.init( pTree );
	}

	/** {@inheritDoc} */
    @Override
    public boolean start()
    {
	    FSwtActionManager.getManager().addCallback( "cmdconsole_show" , this, "showControl" );
	    return true; 	    	
    }

    /** {@inheritDoc} */
    @Override
    public boolean stop()
    {
	    FSwtActionManager.getManager().removeCallback( this, "showControl" ); //$NON-NLS-1$
	    return true;
    }
    
    /** Calls from callback to factory for new control */
    public void showControl( FSwtAction pAction )
    {
        mFactory.getControl( this );
    }
    
    /** {@inheritDoc} */
    @Override
    public FView loadView( FNode pSaved )
    {
        return mFactory.getControl( this, pSaved ).getView();
    }
}
