/*
 * Builds an SWT composite holding two bordered text fields side by side at fixed pixel bounds,
 * with no layout manager arranging them.
 */
package de.jallefen.plugins.feature;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class FFeatureComposite extends Composite {
	
	private final Text mTextLeft;
	private final Text mTextRight;

	public FFeatureComposite(Composite parent, int style) {
		super(parent, style);
		
		mTextLeft = new Text(this, SWT.BORDER);
		mTextLeft.setBounds(0, 10, 169, 237);
		
		mTextRight = new Text(this, SWT.BORDER);
		// The left field ends at x 169, so starting at x 206 leaves a 37-pixel gap.
		mTextRight.setBounds(206, 10, 175, 237);

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
