/*
 * A plain SWT Composite subclass that adds nothing and passes parent and style straight to
 * Composite.
 */
package de.jallefen.plugins.wizard.tree;

import org.eclipse.swt.widgets.Composite;

public class AbstractFakeWizardPane extends Composite {

	public AbstractFakeWizardPane(Composite parent, int style) {
		super(parent, style);
	}

}
