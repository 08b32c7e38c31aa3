package de.jallefen.plugins.script;

import org.eclipse.swt.SWT;

public class FKeyDefaults {

	/**
	 * Literal key codes; only backspace is taken from an SWT constant.
	 */
	public final static int sKeyUp = 16777217;
	public final static int sKeyDown = 16777218;
	public final static int sKeyLeft = 16777219;
	public final static int sKeyRight = 16777220;
	public final static int sKeyBackspace = SWT.BS;
	
}
