package de.jallefen.plugins.script;

import org.eclipse.swt.SWT;

public class FKeyDefaults {

	/**
	 * SWT key codes of the arrow keys and backspace.
	 */
	public final static int sKeyUp = SWT.ARROW_UP;
	public final static int sKeyDown = SWT.ARROW_DOWN;
	public final static int sKeyLeft = SWT.ARROW_LEFT;
	public final static int sKeyRight = SWT.ARROW_RIGHT;
	public final static int sKeyBackspace = SWT.BS;
	
}
