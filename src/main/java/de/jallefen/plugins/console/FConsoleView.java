package de.jallefen.plugins.console;

import de.jallefen.object.tree.FNode;
import de.jallefen.project.workbench.util.FFonts;
import de.jallefen.view.widgets.FSimpleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The device console: one or more panes, one above the other, that show the lines coming from
 * the device (incoming) and the lines sent to it (outgoing), each pane through its own filter.
 * The panes keep their settings in the view's node {@code panes/<n>}.
 */
public class FConsoleView extends FSimpleView
{
	/** Lines a pane keeps; the oldest go first. */
	public static int MAX_LINE = 1000;
	/** Characters a pane keeps. */
	public static int MAX_CHARS = 100000;
	/** Entries of a pane's filter history. */
	public static int HISTORY_MAX = 20;

	private SashForm mSash;
	/**
	 * Panes in the order they were added; this order is the order lines are given to them.
	 */
	private final ArrayList<FSimpleConsolePane> mPanes = new ArrayList<FSimpleConsolePane>();

	public FConsoleView( final FConsoleControl pControl, final FNode pSaved )
	{
		super( pControl, pSaved, SWT.SHELL_TRIM );
		setText( "Device console" );

		// Only a new view records the plugin and action that rebuild it, and gets a default size.
		if( pSaved == null )
		{
			getConfigNode().putProperty( "plugin", pControl.getPlugin().getName() );
			getConfigNode().putProperty( "create", "cmdconsole_show" );
			// A restored view keeps the size it was saved with.
			setSize( 700, 400 );
		}
	}

	@Override
	protected void createContents()
	{
		final GridLayout tLayout = new GridLayout( 1, false );
		// No margins or spacing, so the tool bar and the panes sit edge to edge.
		tLayout.marginWidth = 0;
		tLayout.marginHeight = 0;
		tLayout.verticalSpacing = 0;
		setLayout( tLayout );

		final ToolBar tBar = new ToolBar( this, SWT.FLAT );
		final ToolItem tAdd = new ToolItem( tBar, SWT.PUSH );
		tAdd.setText( "Add pane" );
		tAdd.setToolTipText( "Add a console pane with a filter of its own" );
		// Null makes a new pane with a node of its own.
		tAdd.addListener( SWT.Selection, pEvent -> addPane( null ) );

		mSash = new SashForm( this, SWT.VERTICAL );
		mSash.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
	}

	/**
	 * Builds the panes the view's node keeps, or one new pane.
	 */
	public void configureConsole()
	{
		// Saved panes are rebuilt in the order of their nodes.
		for( final FNode tPane : getConfigNode().node( "panes" ).getAllNodes() )
		{
			addPane( tPane );
		}
		// The view always has at least one pane.
		if( mPanes.isEmpty() )
		{
			addPane( null );
		}
	}

	private void addPane( final FNode pSaved )
	{
		final FNode tPanes = getConfigNode().node( "panes" );
		FNode tNode = pSaved;
		if( tNode == null )
		{
			// Takes the lowest free number: with panes "1" and "3", the new pane is "2".
			int tNumber = 1;
			while( tPanes.containsNodeName( String.valueOf( tNumber ) ) )
			{
				tNumber++;
			}
			tNode = tPanes.node( String.valueOf( tNumber ) );
		}
		final FSimpleConsolePane tPane = new FSimpleConsolePane(
			new FSimpleConsolePaneParameter( mSash, SWT.NONE, this, tNode.getName(), tNode, pSaved ) );
		tPane.setFont( FFonts.getMonospacedFont( 10, SWT.NORMAL ) );
		mPanes.add( tPane );
		// Lays the sash out again so the new pane gets its share of the height.
		mSash.layout();
	}

	/**
	 * Shows the control's incoming line in every pane whose incoming filter lets it through.
	 */
	public void setFilter()
	{
		final String tLine = ( (FConsoleControl)getControl() ).getIncommingData();
		for( final FSimpleConsolePane tPane : mPanes )
		{
			if( passes( tPane, tPane.mFilterEnable, tPane.getFilter(), tLine ) )
			{
				tPane.addText( tLine, true );
			}
		}
	}

	/**
	 * Shows the control's outgoing line in every pane whose outgoing filter lets it through.
	 */
	public void updateOutgoing()
	{
		final String tLine = ( (FConsoleControl)getControl() ).getOutgoingData();
		for( final FSimpleConsolePane tPane : mPanes )
		{
			if( passes( tPane, tPane.mOutFilterEnable, tPane.getOutFilter(), tLine ) )
			{
				tPane.addText( tLine, false );
			}
		}
	}

	/**
	 * A simple filter lets a line through that contains one of its words; a regular expression
	 * filter one in which the field's whole text is found (an expression that does not compile
	 * filters nothing). A filter that is off, or disabled as in hex mode, lets every line through.
	 */
	private static boolean passes( final FSimpleConsolePane pPane, final Button pEnable, final String[] pFilter,
		final String pLine )
	{
		// An unchecked box, or one disabled as in hex mode, lets every line through.
		if( !pEnable.getSelection() || !pEnable.isEnabled() )
		{
			return true;
		}
		if( pPane.getFilterType() == IConsole.FILTER_REGEXP )
		{
			try
			{
				// The expression is taken from the field's text, not from pFilter, and is compiled
				// again for every line and pane; find matches anywhere in the line.
				return Pattern.compile( pPane.mFilterText.getText().trim() ).matcher( pLine ).find();
			}
			catch( final PatternSyntaxException tEx )
			{
				// An expression that does not compile filters nothing.
				return true;
			}
		}
		for( final String tWord : pFilter )
		{
			if( pLine.contains( tWord ) )
			{
				return true;
			}
		}
		// An empty word list lets everything through; a non-empty list with no word found rejects
		// the line.
		return pFilter.length == 0;
	}

	/**
	 * Closes the pane; its node leaves the view's node.
	 */
	public void removePane( final FSimpleConsolePane pPane )
	{
		// Clears the maximized pane first so the sash does not keep a disposed control as its
		// maximized one.
		if( mSash.getMaximizedControl() == pPane )
		{
			mSash.setMaximizedControl( null );
		}
		mPanes.remove( pPane );
		pPane.dispose();
		mSash.layout();
	}

	/**
	 * Lets the pane fill the view, or with null shows all panes again.
	 */
	public void maximizePane( final FSimpleConsolePane pPane )
	{
		mSash.setMaximizedControl( pPane );
	}

	/**
	 * @return the text of a side bar's cell for a new line: the time it was shown
	 */
	public String getSideBarContent( final int pId )
	{
		// A new format on every call, because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat( "HH:mm:ss.SSS" ).format( new Date() );
	}

	@Override
	public void clear()
	{
		for( final FSimpleConsolePane tPane : mPanes )
		{
			tPane.clear();
		}
	}
}
