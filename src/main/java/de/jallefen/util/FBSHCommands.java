/*
 * Holds a single public constant: a table of bsh scripting command signatures, kept as display
 * text. Nothing in this class reads or parses the strings.
 */
package de.jallefen.util;

/**
 * global commands for bsh scripting
 * 
 */
public final class FBSHCommands {

    /**
     * Each entry is free-form text for one command or one overload, so cat and source appear once
     * per accepted argument type. Inside an entry, '|' separates alternative argument types. The
     * array reference is final, but callers can still replace its elements.
     */
    public static final String sBSH_COMMANDS[] = { 
		
	"addClassPath( String | URL )",
	"bg( String filename )",
	"bind ( bsh .This ths , bsh .NameSpace namespace )",
	"browseClass( String | Object | Class )",
	"bsh %",
	"cat ( String filename )",
	"cat ( URL url )",
	"cat ( InputStream ins )",
	"cat ( Reader reader )",
	"cd ( String pathname )",
	"classBrowser ( )",
	"clear ( )",
	"cp ( String fromFile , String toFile )",
	"debug ( )",
        "esktop()",
	"dirname ( String pathname )",
	"editor ( )",
	"endcmd",
	"error ( Object item )",
	"eval ( String expression )",
	"exec ( String arg )",
	"exit ( )",
	"extend( This object )",
	"Frame | JFrame | JInternalFrame frame( Component component )",
	"getBshPrompt ( )",
	"getClass ( String name )",
	"getClassPath ( )",
	"getResource ( String path )",
	"getSourceFileInfo ( )",
	"importCommands( resource path | package name )",
	"javap( String | Object | Class | ClassIdentifier )",
	"load ( String filename )",
	"makeWorkspace ( String name )",
	"mv ( String fromFile , String toFile )",
	"object()",
	"pathToFile ( String filename )",
	" print (Object arg )",
	"printBanner ( )",
	"pwd ( )",
	"reloadClasses( [ package name ] )",
	"rm ( String pathname )",
	"run ( String filename , Object runArgument )",
	"run ( String filename )",
	"save ( Object obj , String filename )",
	"server ( int port )",
	"setAccessibility ( boolean b )",
	"setClassPath( URL [] )",
	"setFont ( Component comp , int ptsize )",
	"setNameCompletion ( boolean bool )",
	"setNameSpace ( NameSpace ns )",
	"setStrictJava ( boolean val )",
	"show ( )",
	"source ( String filename )",
	"source ( URL url )",
	"sourceRelative ( String file )",
	"startcmd",
	"super( String scopename )",
	"unset ( String name )",
	"which( classIdentifier | string | class )",
	"workspaceEditor( bsh.Interpreter parent, String name )"};

}
