/*
 * Once started, the plugin registers showControl for the "maps_show" action, so each trigger
 * builds a new control and view; stop() removes that callback. loadView rebuilds a view from a
 * saved node. It also holds the counter, starting at 1, that each new control appends to its
 * caption and then raises.
 */
package de.jallefen.plugins.map.browser;

import de.jallefen.app.swt.FSwtAction;
import de.jallefen.app.swt.FSwtActionManager;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.view.widgets.FView;

public class FBrowserMapsPlugin extends FPlugin {
	
	/**
	 * Package-visible shared factory; each call to it builds a new control rather than reusing
	 * one.
	 */
	FBrowserMapsControlFactory mFactory = new FBrowserMapsControlFactory();
	
	private int mViewCounter = 1;
	
	public int getViewCounter() {
		return this.mViewCounter;
	}
	
	public void setViewCounter( final int pViewCounter ) {
		this.mViewCounter = pViewCounter;
	}
	
	@Override
	public boolean init( final FNode pTree ) {
		return super.init( pTree );
	}

	@Override
	public boolean start() {

		FSwtActionManager.getManager().addCallback( "maps_show", this, "showControl" );
		
		return true;
	}

	@Override
	public boolean stop() {

		FSwtActionManager.getManager().removeCallback( this, "showControl" );
		
		return true;
	}

	public void showControl( final FSwtAction pAction ) {
		mFactory.getControl( this );
	}
	
	public FView loadView( final FNode pSaved ) {
		return mFactory.getControl( this, pSaved ).getView();
	}

}
