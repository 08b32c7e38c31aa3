/*
 * Abstract map window. For a new view, the constructor tags the config node with the plugin name
 * and a "<plugin>_show" create entry; it then titles and focuses the shell and creates the fix
 * cache. addPosition stores every fix before passing it to the subclass's notifyPosition, so the
 * cache keeps fixes the display ignores.
 */
package de.jallefen.plugins.map;

import de.jallefen.object.gps.FGpsGprmc;
import de.jallefen.object.tree.FNode;
import de.jallefen.view.widgets.FSimpleView;

import java.util.List;

import org.eclipse.swt.SWT;

public abstract class FMapView extends FSimpleView {

	private final FMapCache mCache;
	
	public FMapView( final FMapControl pControl, final FNode pSaved ) {
		this( pControl, pSaved, 0 );
	}
	
	public FMapView( final FMapControl pControl, final FNode pSaved, final int pStyle ) {
		super( pControl, pSaved, SWT.SHELL_TRIM );
		
		if ( pSaved == null ) {
			getConfigNode().putProperty( "plugin", pControl.getPlugin().getName() );
			getConfigNode().putProperty( "create", pControl.getPlugin().getName() + "_show" );
		}
		
		// getWindowTitle is a subclass method that runs before the subclass constructor body.
		getShell().setText( getWindowTitle() );
		getShell().forceFocus();
		getShell().forceActive();
		
		mCache = new FMapCache();
	}

	protected void addPosition( final FGpsGprmc pGprmc ) {
		// Fixes are cached before they are displayed, so playback and the filters see every
		// received fix.
		mCache.add( pGprmc );
		notifyPosition( pGprmc );
	}
	
	protected FMapCache getMapCache() {
		return mCache;
	}
	
	protected abstract void createContents();
	
	protected abstract void notifyPosition( final FGpsGprmc pGprmc );
	
	protected abstract String getWindowTitle();
	
	protected abstract void showSinglePosition( final FGpsGprmc pGprmc );
	
	protected abstract void showMultiPositions( final List<FGpsGprmc> pGprmcList );
	
	protected abstract void showTrace( final List<FGpsGprmc> gprmcList );
}
