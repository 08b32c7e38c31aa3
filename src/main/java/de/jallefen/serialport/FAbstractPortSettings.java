/*
 * Port settings backed by a configuration node; toString only defers to the parent.
 */
package de.jallefen.serialport;

import de.jallefen.object.tree.FNode;

public class FAbstractPortSettings extends FAbstractSettings {

	public FAbstractPortSettings(FNode pConfig) {
		super(pConfig);
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
