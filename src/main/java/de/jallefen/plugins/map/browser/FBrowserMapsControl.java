/*
 * Map control whose view is the browser map view; the superclass constructor calls getMapView, so
 * the view is built during super(...).
 */
package de.jallefen.plugins.map.browser;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.map.FMapControl;
import de.jallefen.plugins.map.FMapView;

public class FBrowserMapsControl extends FMapControl {

	
	public FBrowserMapsControl(FPlugin pPlugin, FNode pNode) {
		super( pPlugin, pNode );
	}
	
	protected FMapView getMapView( final FNode pSaved ) {
		return new FBrowserMapsView( this, pSaved );
	}

}
