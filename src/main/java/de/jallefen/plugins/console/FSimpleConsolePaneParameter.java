/*
 * Carries six values in one object: the parent composite, style bits, console view, title, config
 * node and saved node. They are public mutable fields set by the constructor.
 */
package de.jallefen.plugins.console;

import de.jallefen.object.tree.FNode;

import org.eclipse.swt.widgets.Composite;

public class FSimpleConsolePaneParameter 
{
	public Composite    mParent;
	public int          mStyle;
	public FConsoleView mConsole;
	public String       mTitle;
	public FNode        mConfigNode;
	public FNode        mSaved;

	public FSimpleConsolePaneParameter( Composite pParent, int pStyle, FConsoleView pConsole, String pTitle, FNode pConfigNode, FNode pSaved ) 
	{
		mParent = pParent;
		mStyle = pStyle;
		mConsole = pConsole;
		mTitle = pTitle;
		mConfigNode = pConfigNode;
		mSaved = pSaved;
	}
}
