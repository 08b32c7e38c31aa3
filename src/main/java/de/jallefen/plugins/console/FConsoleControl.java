/*
 * Connects a console view to a filter's downlink and uplink streams. Each direction feeds a
 * separator parser, and each piece the parser yields is posted to the SWT display thread, stored
 * as incoming or outgoing data, and then pushed to the view. The constructor builds the parsers
 * and links before it creates the view. It then registers the view with the view manager and
 * numbers its caption from the plugin's shared counter. The accessors are synchronized on the
 * control.
 */
package de.jallefen.plugins.console;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.serialport.FFilter;
import de.jallefen.serialport.FParserSeparator;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import org.eclipse.swt.graphics.Rectangle;

public class FConsoleControl extends FSingleViewControl 
{
	private String           mSeparator;
	private FParserSeparator mDownSeparator;
	private FParserSeparator mUpSeparator;
	private FFilter          mLinkFilter;
	private String           mIncommingData;
	private String           mOutgoingData;
	private final FConsolePlugin	mPlugin;
	private DataFlowMode                mDataFlowMode;

    public FConsoleControl( FPlugin pPlugin, FNode pNode ) 
    {
    	super( pPlugin, pNode );
    	// Runs before setView, so the parsers and links exist when the view is built; parser
    	// callbacks reach the view only later, through asyncExec.
    	initialize();
    	mPlugin = (FConsolePlugin) pPlugin;
        setView( new FConsoleView( this, pNode ) );
        FView tView = getView();
        ((FConsoleView)tView).configureConsole();
        // Appends the plugin's counter to the caption and then increments it. For example, counter
        // 3 gives a caption ending " 3", and the next console gets " 4".
        tView.setCaption( tView.getCaption() + " " + mPlugin.getViewCounter() );
        Rectangle tBounds = getView().getBounds();
        mPlugin.setViewCounter( mPlugin.getViewCounter() + 1 );
        // A null node means a new console, which the manager places itself; a saved node puts the
        // view back at its stored x and y.
        if( pNode == null )
        {
        	FViewManager.getManager().addView( tView );
        }
        else
        {
        	FViewManager.getManager().addView( getView(), tBounds.x, tBounds.y );
        }        
    }

	private void initialize() 
	{
		mLinkFilter = new FFilter();
		// Defaults to CR LF-delimited lines, which matches the DELIMITER_SEPARATED mode set next.
		mSeparator = "\r\n"; //NON-NLS-1$
		mDataFlowMode = DataFlowMode.DELIMITER_SEPARATED;
		// For each separated downlink piece, the UI thread stores the piece as incoming data and
		// then reapplies the view's filter, so the view is never touched off the display thread.
		mDownSeparator = new FParserSeparator( mSeparator )
		{
			@Override
			public void useString( final String pString )
			{
				((FSwtApp)FApp.App).getDisplay().asyncExec( new Runnable()
				{
					@Override
					public void run() 
					{
						try
						{
							FConsoleControl.this.setIncommingData( pString );
							((FConsoleView)FConsoleControl.this.getView()).setFilter();
						}
						catch( Exception tEx )
						{
							// A failure while updating the view is printed and dropped, so one bad
							// piece does not stop the display thread's queue.
							tEx.printStackTrace();
						}
					}
				} );
			}
		};
		// Mirrors the downlink parser for outgoing data; here the view refreshes its outgoing
		// display instead of its filter.
		mUpSeparator = new FParserSeparator( mSeparator )
		{
			@Override
			public void useString( final String pString ) 
			{
				((FSwtApp)FApp.App).getDisplay().asyncExec( new Runnable()
				{
					@Override
					public void run() 
					{
						try
						{
							FConsoleControl.this.setOutgoingData( pString );
							((FConsoleView)FConsoleControl.this.getView()).updateOutgoing();
						}
						catch( Exception tEx )
						{
							tEx.printStackTrace();
						}
					}					
				} );				
			}
		};
		
		// The parsers are attached as consumers before the links are handed to the base control,
		// so no data arrives unparsed.
		getLinkFilter().getDownLink().addConsumer( mDownSeparator );
		getLinkFilter().getUpLink().addConsumer( mUpSeparator );

		addDownlink( getLinkFilter().getDownLink() );
		addUplink( getLinkFilter().getUpLink() );
	}

	public synchronized String getSeparator() 
	{
		return mSeparator;
	}

	public synchronized void setSeparator( String pSeparator ) 
	{
		mSeparator = pSeparator;
	}

	public synchronized FParserSeparator getDownSeparator() 
	{
		return mDownSeparator;
	}

	public synchronized void setDownSeparator( FParserSeparator pDownSeparator ) 
	{
		this.mDownSeparator = pDownSeparator;
	}

	public synchronized FParserSeparator getUpSeparator() 
	{
		return mUpSeparator;
	}

	public synchronized void setUpSeparator( FParserSeparator pUpSeparator ) 
	{
		mUpSeparator = pUpSeparator;
	}

	public synchronized FFilter getLinkFilter() 
	{
		return mLinkFilter;
	}

	public synchronized void setLinkFilter( FFilter pLinkFilter ) 
	{
		mLinkFilter = pLinkFilter;
	}

	public synchronized String getIncommingData() 
	{
		return mIncommingData;
	}

	public synchronized void setIncommingData( String pIncommingData ) 
	{
		mIncommingData = pIncommingData;
	}

	public synchronized String getOutgoingData() 
	{
		return mOutgoingData;
	}

	public synchronized void setOutgoingData( String pOutgoingData ) 
	{
		mOutgoingData = pOutgoingData;
	}

	public enum DataFlowMode 
	{
		CONTINOUS, DELIMITER_SEPARATED
	}

	public synchronized DataFlowMode getDataFlowMode() 
	{
		return mDataFlowMode;
	}

	public synchronized void setDataFlowMode( DataFlowMode pDataFlowMode )
	{
		mDataFlowMode = pDataFlowMode;
		// CONTINOUS uses an empty separator and any other mode uses CR LF. Both parsers get the
		// new value so the two directions stay alike.
		mSeparator = mDataFlowMode == DataFlowMode.CONTINOUS ? "" : "\r\n"; //NON-NLS-1$ //NON-NLS-2$
		mUpSeparator.setSeparator( mSeparator );
		mDownSeparator.setSeparator( mSeparator );
	}
}
