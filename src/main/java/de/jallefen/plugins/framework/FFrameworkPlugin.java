package de.jallefen.plugins.framework;

import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.view.widgets.FView;

/**This is the plugin class for the framework.
 */
public class FFrameworkPlugin extends FPlugin {

	/**
	 * Starts at 1; the plugin only stores and returns it.
	 */
	private int	mViewCounter	= 1;

	/**Returns the viewCounter.
	 * @return the viewCounter
	 */
	public int getViewCounter() {

		return this.mViewCounter;
	}

	/**Setter for the counter
	 * @param pViewCounter the view counter to set
	 */
	public void setViewCounter( int pViewCounter ) {

		this.mViewCounter = pViewCounter;
	}

	/**
	 * Used to store or setup something only once.
	 * @return
	 * <pre> true: if init was successful
	 * false: if eg. init needs to be run again</pre>
	 */
	@Override
	public boolean init( FNode pTree ) {

		// Initialisation is left entirely to the base class.
		return super.init( pTree );
	}

	/**
	 * Starts the plugin.
	 * <p>
	 * @return
	 * <pre> true: if start was successful
	 * false: if start needs to be run again</pre>
	 */
	@Override
	public boolean start() {

		// Start and stop always report success, so they never have to be retried.
		return true;
	}

	/**
	 * This method is called before the plugin will be stopped. Here you can stop threads or other things.
	 * @return
	 * <pre> true: if stop was successful
	 * false: if stop needs to be run again</pre>
	 */
	@Override
	public boolean stop() {

		return true;
	}

	public void showControl() {

	}

	/**Loads a view from configuration data
	 * @see de.jallefen.plugins.IPlugin#loadView(de.jallefen.object.tree.FNode)
	 */
	@Override
	public FView loadView( FNode pSaved ) {

		// Always returns null; this plugin restores no view from saved data.
		return null;
	}
}
