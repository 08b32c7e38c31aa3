/*
 * Builds browser map controls; the one-argument form passes a null node, so the control opens a
 * new view instead of restoring a saved one.
 */
package de.jallefen.plugins.map.browser;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.IControlFactory;

public class FBrowserMapsControlFactory implements IControlFactory {

	public FBrowserMapsControl getControl( final FPlugin pPlugin ) {
		return getControl( pPlugin, null );
	}
	
	public synchronized FBrowserMapsControl getControl( final FPlugin pPlugin, final FNode pNode ) {
		return new FBrowserMapsControl( pPlugin, pNode );
	}

}
