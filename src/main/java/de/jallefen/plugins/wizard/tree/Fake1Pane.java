/*
 * A subclass of AbstractFakeWizardPane that only forwards parent and style.
 */
package de.jallefen.plugins.wizard.tree;

import org.eclipse.swt.widgets.Composite;

public class Fake1Pane extends AbstractFakeWizardPane {

	public Fake1Pane(Composite parent, int style) {
		super(parent, style);
	}

}
