/*
 * Base control that builds its map view through the subclass's getMapView, numbers the view
 * caption with the plugin's counter, and registers the view with the view manager. Its downlink
 * parser hands over separated strings; each one starting with $GPRMC, in any case, is parsed on
 * the UI thread and added to the view.
 */
package de.jallefen.plugins.map;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.serialport.FLink;
import de.jallefen.serialport.FParserSeparator;
import de.jallefen.object.gps.FGpsGprmc;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.plugins.map.browser.FBrowserMapsPlugin;
import de.jallefen.util.FUtil;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import org.eclipse.swt.graphics.Rectangle;

public abstract class FMapControl extends FSingleViewControl {
	
	protected abstract FMapView getMapView( final FNode pSaved );
	
	private final FBrowserMapsPlugin mPlugin;
	
	private FGpsGprmc mGpsRmc;
	
	public FMapControl( final FPlugin pPlugin, final FNode pNode ) {
		super( pPlugin, pNode );
		// Sets up the downlink and the first fix object before the view exists.
		initialize();
		
		// The plugin must be an FBrowserMapsPlugin, or this cast throws ClassCastException.
		mPlugin = ( FBrowserMapsPlugin ) pPlugin;
		
		setView( getMapView( pNode ) );
		final FView tView = getView();
		// With the counter at 1, the caption gains " 1", and the counter is then raised to 2 for
		// the next view.
		tView.setCaption( tView.getCaption() + " " + mPlugin.getViewCounter() );
		
		final Rectangle tBounds = getView().getBounds();
		mPlugin.setViewCounter( mPlugin.getViewCounter() + 1 );
		
		// A null node means a new view; a saved node reopens the view at the bounds it was
		// restored with.
		if ( pNode == null ) {
			FViewManager.getManager().addView( tView );
		} else {
			FViewManager.getManager().addView( getView(), tBounds.x, tBounds.y );
		}
	}

	private void initialize() {
		mGpsRmc = new FGpsGprmc();
		
		addDownlink( new FLink( new FParserSeparator() {
			public void useString( final String pString ) {
				((FSwtApp) FApp.App).getDisplay().asyncExec( new Runnable() {
					public void run() {
						// asyncExec moves the widget work onto the SWT UI thread, as SWT requires,
						// without blocking the parser.
						if ( pString.toUpperCase().startsWith( "$GPRMC" ) ) {
							( ( FMapView ) getView() ).addPosition( parseRmc( pString ) );
						}
					}
				} );
			}
		} ) );
	}
	
	/**
	 * Parses into a new FGpsGprmc, so the positions handed out earlier keep their values.
	 */
	private FGpsGprmc parseRmc( final String pSentence ) {
		
		mGpsRmc = new FGpsGprmc();
		FGpsGprmc.parse( mGpsRmc, FUtil.getDelimitString( pSentence, ",", "*" ) );		
		return mGpsRmc;
	}

}
