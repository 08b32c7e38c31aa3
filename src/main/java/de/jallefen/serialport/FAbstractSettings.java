/*
 * Base for settings objects that keep a configuration node for subclasses.
 */
package de.jallefen.serialport;

import de.jallefen.object.tree.FNode;

public class FAbstractSettings {

	protected FNode mConfig;

	public FAbstractSettings(FNode pConfig) {
		mConfig = pConfig;
	}

}
