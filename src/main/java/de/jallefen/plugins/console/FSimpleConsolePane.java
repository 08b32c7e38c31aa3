/*
 * Builds one console pane: a toolbar row above a scrolled area holding a read-only StyledText for
 * output, with optional side-bar columns next to it. Text comes in through addText and is either
 * appended with colours chosen by its content and direction, or rendered as hex dump lines. After
 * each append the oldest lines are trimmed against MAX_LINE and MAX_CHARS, and the view is
 * scrolled to the bottom asynchronously. The constructor restores toolbar state from an FNode
 * config node, and each setter writes its state back to that node. A trailing line break is held
 * back in mSavedNewline and written only when the next output arrives, so the output never ends
 * with an empty line.
 */
package de.jallefen.plugins.console;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.console.settings.FConsoleColors;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.project.workbench.util.FFonts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolTip;

/**
 * Input/output pane used in console
 */
public class FSimpleConsolePane extends Composite implements IConsole {
 
	/**
	 * Bytes per hex dump line; it also sizes mHexBytes and mHexInput and sets the padding width in
	 * hexLine.
	 */
	private static final int HEX_IN_LINE = 16;
    /**
     * Vertical scroller whose content is mConsolePane; its minimum size is recomputed on resize
     * and in updateScroll so the scroll range follows the text height.
     */
    private final ScrolledComposite mScrolledPane;
    /**
     * One-row grid holding the side bars and the output text; addSideBar and removeSideBar raise
     * and lower its column count to match the child count.
     */
    private final Composite mConsolePane;
    /**
     * Output area; every appended piece of text and every StyleRange goes here, with offsets
     * measured in its character count.
     */
    private final StyledText mConsole;
    private final Button mMaxLink;
    private final Button mBlock;
    private final Button mPopupLink;
    /**
     * Ring buffer of filter entries with HISTORY_MAX slots; mHistoryBegin is the slot of the
     * oldest entry and mHistoryCount the number of filled slots.
     */
    private final String[] mHistory;
    /**
     * Bytes of the hex line still being filled and, in mHexInput, the direction of each byte; only
     * the first mHexCount entries are valid.
     */
    private final byte[] mHexBytes = new byte[HEX_IN_LINE];
    private final boolean[] mHexInput = new boolean[HEX_IN_LINE];
    /**
     * Side bars in the order they were added; they are trimmed in step with the output so their
     * rows stay in line with it.
     */
    private final ArrayList<SideBar> mSideBars;
 
    private final FNode mConfigNode;
    private final FConsoleView mParent;
    /**
     * Charset name read once from the application settings; addHexText uses it to turn text back
     * into bytes.
     */
    private final String mEncoding = (String)FApp.AppDb.getSettings().node("appearance", "encoding").getProperty("encoding");

    /**
     * Trimming limits, public so each pane can change them; they are checked after every append.
     */
    public int 			MAX_LINE  	= FConsoleView.MAX_LINE;
    public int			MAX_CHARS 	= FConsoleView.MAX_CHARS;
    /**
     * FILTER_SIMPLE or FILTER_REGEXP; setFilterType treats any other value as simple when it
     * persists it.
     */
    public int			mFilterType = FILTER_SIMPLE;
    public Composite 	mFilterDetail;
    public Button 		mFilterEnable;
    public Button 		mOutFilterEnable;
    public StyledText 	mFilterText;
    public Button 		mFilterPfal;
    /**
     * Toggles hex mode on mouse down through the mouse listener, not through a selection listener.
     */
    public Button		mBinaryLink;
    public Composite	mIconBar;
    public String		mHighlightString = null;
    
    private int mHistoryBegin;
    private int mHistoryCount;
    /**
     * Position while browsing history: 0 means the field holds the user's own text, n means the
     * n-th newest entry is shown.
     */
    private int mHistoryItem;
    /**
     * Line break cut from the end of the last output, written in front of the next output; null
     * when none is pending.
     */
    private String mSavedNewline;
    private boolean mHex;
    /**
     * Count of bytes in the partial hex line; it lies between 0 and HEX_IN_LINE-1 between calls.
     */
    private int mHexCount;
    private boolean mPaneMaximized = false;
    /**
     * Parsed filter tokens; an empty array means no filter terms.
     */
    private String[] mFilter = new String[0];
    private String[] mOutFilter = new String[0];
    private String[] mHighLightFilter = new String[0];
    /**
     * Tooltip from the most recent showToolTip call; each call creates a new one.
     */
    private ToolTip mTip;

    /**
     * Constructor for console pane
     * @param parameterObject: parameter object
     */
    public FSimpleConsolePane ( FSimpleConsolePaneParameter parameterObject ) {
        super ( parameterObject.mParent, parameterObject.mStyle );

        // Owning view; used for closing, maximizing and fetching side bar content.
        mParent = parameterObject.mConsole;

        mConfigNode = parameterObject.mConfigNode;
        
        // Disposing the pane removes its config node from the parent node, so the pane's persisted
        // settings go with it.
        addDisposeListener (
                new DisposeListener() {
					@Override
					public void widgetDisposed(DisposeEvent pEvent) {
						mConfigNode.getParent().removeNode(mConfigNode.getName());
					}
				}
        );
        
        // With no saved state the "delete" property is written and removed straight away, so it is
        // not left on the node.
        if(parameterObject.mSaved == null){
        	mConfigNode.putProperty("delete", "1");
        	mConfigNode.removeProperty("delete");
        }

        // Zero margins and spacing let the toolbar and the console fill the pane edge to edge.
        final GridLayout tLayout = new GridLayout ( );
        tLayout.marginWidth = 0;
        tLayout.marginHeight = 0;
        tLayout.horizontalSpacing = 0;
        tLayout.verticalSpacing = 0;
        tLayout.marginTop = 0;
        tLayout.marginBottom = 0;
        
        setLayout ( tLayout );

        mIconBar = new Composite ( this, SWT.BORDER );
        
        final GridLayout tIconLayout = new GridLayout ( );
        tIconLayout.marginWidth = 0;
        tIconLayout.marginHeight = 0;
        tIconLayout.horizontalSpacing = 0;
        tIconLayout.verticalSpacing = 0;
        // Twelve columns fit one row: eleven controls, with the Filter label spanning two cells.
        tIconLayout.numColumns = 12;
        mIconBar.setLayout ( tIconLayout );
        GridData tData;
        tData = new GridData( SWT.FILL, SWT.CENTER, true, false );
        // Slightly taller than the 40 pixel icon buttons so they fit with the border.
        tData.heightHint = 42;
        mIconBar.setLayoutData ( tData );

        // Data directory prefix for all toolbar images; the setters below rebuild the same paths
        // when they swap images.
        final String tPath = FApp.App.getPath ( "data" );

        //Binary
        mBinaryLink = new Button ( mIconBar, SWT.TOGGLE );
        mBinaryLink.setImage (
            new Image ( getDisplay(), tPath + "images/binary.gif" )
        );
        mBinaryLink.setToolTipText("Change to binary");

        //Stop
        mBlock = new Button ( mIconBar, SWT.TOGGLE );
        mBlock.setImage(new Image(getDisplay(), tPath + "images/filter_play.png"));
        mBlock.setToolTipText("Stop");
        
        //Clear
        final Button tClearButton = new Button ( mIconBar, SWT.PUSH );
        tClearButton.setImage(new Image(getShell().getDisplay(), tPath + "images/filter-button_clear.png"));
	    tClearButton.setToolTipText("Clear Console");
	    
        //Filter
        final Label tFilter = new Label ( mIconBar, SWT.FLAT );
        tFilter.setText(" Filter ");
        tFilter.setToolTipText("Please input text or criteria to filter and refine the displayed results.\nFor example, you can type 'error' to filter logs containing error messages");
        tFilter.setFont(FFonts.getMonospacedFont(14, SWT.NORMAL));

	    GridData filterLabelData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
	    filterLabelData.horizontalSpan = 2;
	    tFilter.setLayoutData(filterLabelData);
	    
	    //Filter field
	    mFilterText = new StyledText(mIconBar, SWT.BORDER | SWT.SINGLE);
	    mFilterText.setToolTipText("Please input text or criteria to filter and refine the displayed results.\nFor example, you can type 'error' to filter logs containing error messages");
        
        final Label tFilterSpace = new Label ( mIconBar, SWT.FLAT );
        tFilterSpace.setText("   ");
        
        //Incoming filter enabling
        mFilterEnable = new Button ( mIconBar, SWT.TOGGLE );
        mFilterEnable.setImage(new Image(getShell().getDisplay(), tPath + "images/filter-button_in_pas.png"));
        mFilterEnable.setToolTipText("Filter incoming");
        
        //Outgoing filter enabling
        mOutFilterEnable = new Button ( mIconBar, SWT.TOGGLE );
        mOutFilterEnable.setImage(new Image(getShell().getDisplay(), tPath + "images/filter-button_out_pas.png"));
        mOutFilterEnable.setToolTipText("Filter outgoing");
        
        //Filter config popup icon settings
        mPopupLink = new Button ( mIconBar, SWT.TOGGLE );
        mPopupLink.setImage(new Image(getDisplay(), tPath + "images/listbox_obj.gif"));
        mPopupLink.setToolTipText("Select filter type\r\nDefault selection: Simple filter");
        
        //Maximize / restore console
        mMaxLink = new Button ( mIconBar, SWT.PUSH );
        
        // Close console
        final Button tCloseLink = new Button ( mIconBar, SWT.PUSH );
        tCloseLink.setImage(new Image(getDisplay(), tPath + "images/close1.gif"));
        tCloseLink.setToolTipText("Close Console");

        //Adding layout to all icons
        GridData gridData;
        // Fixed 40 pixel height for the icon buttons, centred in their cells.
        gridData = new GridData( SWT.CENTER, SWT.CENTER, false, false );
        gridData.heightHint = 40;
        mBinaryLink.setLayoutData ( gridData );
        mBlock.setLayoutData ( gridData );
        tClearButton.setLayoutData ( gridData );
        // The filter field is the only toolbar control that takes the spare width.
        mFilterText.setLayoutData(new GridData( SWT.FILL, SWT.CENTER, true, false ));
        mFilterEnable.setLayoutData( gridData );
        mOutFilterEnable.setLayoutData( gridData );
        mPopupLink.setLayoutData ( gridData );
        mMaxLink.setLayoutData ( gridData );
        tCloseLink.setLayoutData ( gridData );
        
        // Only a vertical bar is created here; addHorizontalScroll shows the horizontal one.
        mScrolledPane = new ScrolledComposite ( this, SWT.V_SCROLL );
        tData = new GridData( SWT.FILL, SWT.FILL, true, true );
        mScrolledPane.setLayoutData ( tData );
        final GridLayout tScrolledLayout = new GridLayout ( );
        tScrolledLayout.marginWidth = 0;
        tScrolledLayout.marginHeight = 0;
        tScrolledLayout.horizontalSpacing = 0;
        tScrolledLayout.verticalSpacing = 0;
        mScrolledPane.setLayout ( tScrolledLayout ); 

        mConsolePane = new Composite ( mScrolledPane, SWT.NONE );
        tData = new GridData( SWT.FILL, SWT.FILL, true, true );
        mConsolePane.setLayoutData ( tData );
        final GridLayout tConsoleLayout = new GridLayout ( );
        tConsoleLayout.marginWidth = 0;
        tConsoleLayout.marginHeight = 0;
        tConsoleLayout.horizontalSpacing = 0;
        tConsoleLayout.verticalSpacing = 0;
        mConsolePane.setLayout ( tConsoleLayout );
        mScrolledPane.setContent ( mConsolePane ); 
        mScrolledPane.setExpandHorizontal ( true );
        mScrolledPane.setExpandVertical ( true );

        // Each arrow click on the scrollbar moves 15 pixels.
        mScrolledPane.getVerticalBar().setIncrement ( 15 );
        
        // On resize, the size is computed at the new client width, so the minimum height follows
        // the width the content will actually get.
        mScrolledPane.addControlListener ( new ControlAdapter() {

			@Override
			public void controlResized ( final ControlEvent e ) {

                final Rectangle r = mScrolledPane.getClientArea();
                mScrolledPane.setMinSize (
                	mConsolePane.computeSize ( r.width, SWT.DEFAULT ) 
                );
            }
        });
        
        mConsole = new StyledText ( mConsolePane, SWT.MULTI | SWT.READ_ONLY | SWT.FULL_SELECTION );
  
        tData = new GridData( SWT.FILL, SWT.FILL, true, true );
        mConsole.setLayoutData ( tData );
        mConsole.showSelection();
        mConsole.setTextLimit(10);
        mScrolledPane.addListener(
                SWT.MouseWheel, new Listener() {

					@Override
					public void handleEvent(Event pEvent) {
		                if (pEvent.count > 0) {mConsole.scroll(10, 10, 3, 3, 3, 3, true);}
					}
                	
                }
        );
        mConsole.setKeyBinding ( SWT.CTRL | 'z', ST.DELETE_PREVIOUS );
        mConsole.setKeyBinding ( SWT.CTRL | 'a', ST.SELECT_ALL );
        mConsole.setKeyBinding ( SWT.CTRL | 'c', ST.COPY );
        mConsole.setKeyBinding ( SWT.CTRL | 'v', ST.PASTE );


        // Filled by addSideBar; left empty here so addNormalText and addHexText skip the side bar
        // work.
        mSideBars = new ArrayList<SideBar>();

        mFilterText.addKeyListener(new KeyListener() {
        	@Override
        	public void keyReleased(KeyEvent pEvent) {
        			// A key turns both filter directions on when the field holds text and off when
        			// it is empty. The text checked is the one after this key.
        			setFilterEnabled( !mFilterText.getText().isEmpty() );
        			setOutFilterEnabled( !mFilterText.getText().isEmpty() );
        		       // Stored on every key release so setFilterText can restore it in the next
        		       // session.
        		       mConfigNode.putProperty("filterText", mFilterText.getText());
        	}

        	// Cancelling the key event keeps "<" and ">" out of the field; the verify listener
        	// below checks the same characters.
        	@Override
        	public void keyPressed(KeyEvent pEvent ) {
        		//If < or > pressed display tooltip saying not allowed characters.
        		if(pEvent.character == '<' || pEvent.character == '>'){
        			pEvent.doit = false;
        			showToolTip(mFilterText, true);
        		}
        	}
        });
       

        // Initial scroll range before any text is appended.
        mScrolledPane.setMinSize( mConsolePane.computeSize ( SWT.DEFAULT, SWT.DEFAULT ) );

        // History starts empty; Up and Down do nothing until Enter has stored an entry.
        mHistory = new String[FConsoleView.HISTORY_MAX];
        mHistoryItem = 0;
        mHistoryCount = 0;
        mHistoryBegin = 0;

        // Handles Enter, Up and Down for history browsing before the key reaches the field.
        mFilterText.addVerifyKeyListener(
            new VerifyKeyListener() {

                @Override
                public void verifyKey(final VerifyEvent e) {
                    if (( e.character == SWT.CR ) || ( e.character == SWT.LF ))
                    {
                        // Enter stores history only while the incoming filter is on; the key
                        // itself is not cancelled.
                        if ( !mFilterEnable.getSelection() ) return;
                        final String tText = mFilterText.getText();
                        addToHistory ( tText );
                        // Resets browsing so the next Up shows the newest entry again.
                        mHistoryItem = 0;
                        return;
                    }

                    // Up moves to an older entry. With begin 0 and count 3, item 1 reads slot
                    // (0+3-1)%MAX = 2, the newest, and item 3 reads slot 0, the oldest; once item
                    // equals count, Up does nothing.
                    if (e.keyCode == SWT.ARROW_UP) {
                        if (mHistoryItem < mHistoryCount) {
                            ++mHistoryItem;
                            final int t = (mHistoryBegin + mHistoryCount - mHistoryItem) %
                                FConsoleView.HISTORY_MAX;
                            final String tHistItem = mHistory[t];
                            mFilterText.setText ( tHistItem );
                            mFilterText.setCaretOffset(mFilterText.getCharCount());
                        }
                        // Cancelling the arrow key stops the caret from moving in the single-line
                        // field.
                        e.doit = false;
                        return;
                    }

                    // Down moves toward newer entries; from item 1 it returns to 0 and empties the
                    // field instead of showing an entry.
                    if (e.keyCode == SWT.ARROW_DOWN) {
                        if (mHistoryItem > 1) {
                            --mHistoryItem;
                            final int t = (mHistoryBegin + mHistoryCount - mHistoryItem) %
                                FConsoleView.HISTORY_MAX;
                            final String tHistItem = mHistory[t];
                            mFilterText.setText ( tHistItem );
                            mFilterText.setCaretOffset(mFilterText.getCharCount());
                        } else if (mHistoryItem == 1) {
                            mHistoryItem = 0;
                            mFilterText.setText ( "" );
                        }
                        e.doit = false;
                    } else {
                         // Filter text won't accept < and > characters as filter.
                        if ( e.character == '<' || e.character == '>'){
                        	e.doit = false;
                        	showToolTip(mFilterText, true);
                        }
                    }
                }
            }
        );

        // Listeners
        final SelectionListener tSelListener = new SelectionListener() {

            @Override
            public void widgetSelected( final SelectionEvent tEvent ) {
                if (tEvent.widget == mFilterEnable) {
                    setFilterEnabled ( mFilterEnable.getSelection() );
                    return;
                }
                if (tEvent.widget == mOutFilterEnable) {
                    setOutFilterEnabled ( mOutFilterEnable.getSelection() );
                    return;
                }
                if (tEvent.widget == tCloseLink) {
                	mParent.removePane(FSimpleConsolePane.this);
                    return;
                }
                if (tEvent.widget == tClearButton) {
                    clear();
                    return;
                }
                if (tEvent.widget == mBlock) {
                    setBlock ( mBlock.getSelection() );
                    return;
                }
                if (tEvent.widget == mFilterPfal) {
                    setBlock ( mFilterPfal.getSelection() );
                    return;
                }
            }

            @Override
            public void widgetDefaultSelected(final SelectionEvent tEvent) {
                widgetSelected(tEvent);
            }
        };

        mFilterEnable.addSelectionListener(tSelListener );
        mOutFilterEnable.addSelectionListener(tSelListener );
        mBlock.addSelectionListener(tSelListener);
        tClearButton.addSelectionListener(tSelListener);
 
        
        // These buttons act on mouse down, so the action fires before the button is released.
        final MouseListener tMListener = new MouseListener() {
        	
        	@Override
        	public void mouseUp(final MouseEvent tEvent) {
        	}

        	@Override
        	public void mouseDown( final MouseEvent tEvent ) {
        		// showPopup runs its own event loop and returns only after the menu closes.
        		if ( tEvent.widget == mPopupLink ){
        			showPopup(); 
        		}
        		if ( tEvent.widget == tCloseLink ) {
            		mParent.removePane(FSimpleConsolePane.this);
                    return;
        		}
        		if ( tEvent.widget == mMaxLink ) {
        			// Toggles from the stored flag rather than from the button's own selection.
        			setMaximized(!mPaneMaximized);
                    return;
        		}
        		if ( tEvent.widget == mBinaryLink ) {
        			// Uses the stored flag; setHex clears the output in both directions.
        			setHex(!mHex);
                    return;
        		}
        	}

        	@Override
        	public void mouseDoubleClick(MouseEvent tEvent) {
            }
        };

        mPopupLink.addMouseListener(tMListener);
        tCloseLink.addMouseListener( tMListener );
        mMaxLink.addMouseListener(tMListener);
        mBinaryLink.addMouseListener(tMListener);

        mConsole.addKeyListener(
            new KeyListener() {

                @Override
                public void keyPressed( final KeyEvent tEvent ) {
                }

                @Override
                public void keyReleased(KeyEvent arg0) {
                }
            }
        );

        // Restores persisted state; each setter writes its property back to the node. The toggle
        // setters dispose the button's current image, so the images set above must already exist.
        setMaximized(mConfigNode.property("max").equals("1"));
        setHex(mConfigNode.property("hex").equals("1") );
        setFilterEnabled(mConfigNode.property("enableFilter").equals("1"));
        setOutFilterEnabled(mConfigNode.property("enableOutFilter").equals("1"));
        setBlock(mConfigNode.property("block").equals("1"));        
        setFilterText(mConfigNode.property("filterText"));
        
        // Any stored value other than "regexp", including an empty one, falls back to the simple
        // filter.
        final String tC = mConfigNode.property("filterType");
        if ( tC.equals("regexp"))
        {
        	setFilterType(FILTER_REGEXP);
        }else{
        	setFilterType(FILTER_SIMPLE);
        }
        
        ((FSwtApp)FApp.App).getShell().forceFocus();
        ((FSwtApp)FApp.App).getShell().forceActive();
    }

    /**
     * method that determines tool tip
     * @param pParentConfigComp : composite
     * @param pVisible : visibility boolean
     */
    private void showToolTip(Composite pParentConfigComp, boolean pVisible)  {
	   // A new balloon tooltip is created on each call; the field's background is turned dark red
	   // here and is not reset in this method.
	   mTip = new ToolTip(pParentConfigComp.getShell(), SWT.BALLOON | SWT.ICON_WARNING);
	   mTip.setText("Characters \"<\" and \">\" are not allowed to be used as filters !");
	   mFilterText.setBackground(FColors.DARK_RED);
	   Point tToolTipLocation = mFilterText.getLocation();
	   // The field's location, which is relative to the toolbar, is mapped through the shell to
	   // display coordinates, then shifted by the scroller height plus 50 pixels down and 50
	   // pixels right.
	   Point tCommonToolTipLocation = pParentConfigComp.getShell().toDisplay(tToolTipLocation);
	   tToolTipLocation.y = tCommonToolTipLocation.y + mScrolledPane.getBounds().height + 50;
	   tToolTipLocation.x = tCommonToolTipLocation.x + 50;
	   mTip.setLocation(tToolTipLocation);
	   // Auto-hide lets the balloon close by itself without further calls.
	   mTip.setAutoHide(true);
	   mTip.setVisible(pVisible);
	} 

    /**
     * Method to add to history
     * @param pText : text to add to history
     */
    private void addToHistory ( final String pText ) {

        // Empty text is never stored, and neither is a repeat of the newest entry, so pressing
        // Enter twice keeps one copy.
        if ( pText.isEmpty() ) return;
        if (( mHistoryCount > 0 ) &&
            ( mHistory[(mHistoryBegin + mHistoryCount - 1) % FConsoleView.HISTORY_MAX].equals(pText) ))
        {
            return;
        }
        // When full, tReduce is 1, so begin advances one slot and count drops to HISTORY_MAX-1.
        // The write below then lands at (oldBegin+1+HISTORY_MAX-1)%HISTORY_MAX = oldBegin,
        // overwriting the oldest entry.
        if (mHistoryCount >= FConsoleView.HISTORY_MAX) {
            final int tReduce = mHistoryCount - FConsoleView.HISTORY_MAX + 1;
            mHistoryBegin = (mHistoryBegin + tReduce) % FConsoleView.HISTORY_MAX;
            mHistoryCount -= tReduce;
        }
        // New entries go in the slot just after the newest one, wrapping around the array.
        mHistory[(mHistoryBegin + mHistoryCount) % FConsoleView.HISTORY_MAX] = pText;
        ++mHistoryCount;
    }

    private void showPopup() {
    	
        // Radio menu whose checked item mirrors mFilterType when it opens.
        final Menu tMenu = new Menu(getShell(), SWT.RADIO);

        final MenuItem tSimple = new MenuItem(tMenu,SWT.RADIO);
        final MenuItem tReg = new MenuItem(tMenu,SWT.RADIO);

        tSimple.setText("Simple filter");
        tReg.setText("Regular expression filter");
        
        tSimple.setToolTipText("Select 'Simple filter' to filter results by entering specific keywords. it match i any keyword sequence found in Line");
        tReg.setToolTipText("Select 'Regular expression filter' to filter results using advanced pattern matching techniques. for spec look here : https://docs.oracle.com/javase/8/docs/api/java/util/regex/Pattern.html");
        
        // Any type other than FILTER_REGEXP shows the simple item as checked.
        switch ( mFilterType ) {

        case FILTER_REGEXP:
            tReg.setSelection ( true );
            break;

        default:
            tSimple.setSelection ( true );
            break;
        }

        final SelectionListener tListener =
            new SelectionListener() {

                @Override
                public void widgetSelected (
                        final SelectionEvent pEvent )
                {
                    // Any item other than tSimple selects the regular expression filter.
                    if ( pEvent.widget == tSimple ) {
                        setFilterType ( FILTER_SIMPLE );
                    } else {
                        setFilterType ( FILTER_REGEXP );
                    }
                }

                @Override
                public void widgetDefaultSelected(final SelectionEvent pEvent) {
                    // Default selection only rechecks the simple item; it does not change the
                    // filter type.
                    tSimple.setSelection ( true );
                }
            };

        tSimple.addSelectionListener ( tListener );
        tReg.addSelectionListener ( tListener );

        tMenu.setVisible(true);
        // Nested event loop that blocks until the menu is hidden or disposed, so the menu can be
        // disposed right after.
        while ((!tMenu.isDisposed()) && (tMenu.isVisible()))
        {
            if (!getDisplay().readAndDispatch()) getDisplay().sleep();
        }
        tMenu.dispose();
    }

    /**
     * Method to add horizontal scrolling.
     */
    public void addHorizontalScroll()
    {
        // Shows the horizontal bar that was not requested when the scroller was created.
        mScrolledPane.getHorizontalBar().setVisible ( true );
        mScrolledPane.setExpandHorizontal ( true );
    }

    /**
     * Clears console
     */
    @Override
    public void clear()
    {
        // Empties the output, the side bars and the pending line break, so the next text does not
        // start with a stray newline.
        mConsole.replaceTextRange(0, mConsole.getCharCount(), "");
        mSavedNewline = null;
        for (final SideBar tSideBar: mSideBars )
        {
            final StyledText tText = tSideBar.mText;
            tText.replaceTextRange(0, tText.getCharCount(), "");
        }
        updateScroll();
    }

    /**
     * The new side bar gets the console's font and is sized to the width of twelve average
     * characters of that font.
     */
    void addSideBar ( final int pId, final String pMaxLenContent )
    {
        final SideBar tSideBar = new SideBar ( );
        mSideBars.add(tSideBar);
        final StyledText tText = new StyledText ( mConsolePane, SWT.NONE );
        tSideBar.mText = tText;
        tSideBar.mId = pId;

        tText.setFont(mConsole.getFont());

        int numCharacters = 12; // Specify the number of characters

        // Calculate the dynamic widthHint based on the number of characters
        GC tgc = new GC(tText);
        tgc.setFont(tText.getFont());
        FontMetrics tFontMetrics = tgc.getFontMetrics();
        int tCharWidth = tFontMetrics.getAverageCharWidth();
        tgc.dispose();
        int tDynamicWidth = tCharWidth * numCharacters;
        GridData tData = new GridData(SWT.FILL, SWT.FILL, false, true);
        tData.widthHint = tDynamicWidth;

        tText.setLayoutData( tData );
        // Side bars are display only, so their caret is hidden.
        tText.getCaret().setVisible(false);
        final StringBuilder tBuf = new StringBuilder();
        // Appends one newline for each line the output has at this moment.
        for (int i = mConsole.getLineCount(); i > 0; --i) tBuf.append( "\n" );
        tText.append ( tBuf.toString ( )); 
        final Control[] tChildren = mConsolePane.getChildren();
        // The new text is the last child; moving it above the one before it keeps the console
        // last. With one bar, [console, new] becomes [new, console]; with two, [s1, console, s2]
        // becomes [s1, s2, console], so bars sit left of the output in the order added.
        tText.moveAbove( tChildren[tChildren.length-2] );
        final GridLayout tGrid = (GridLayout)mConsolePane.getLayout ( );
        // One more column keeps every child on a single grid row.
        ++tGrid.numColumns;
        mConsolePane.layout();
    }

    /**
     * Scans from the newest side bar down and removes only the first one with a matching id, so
     * with duplicate ids the latest one added goes first.
     */
    public void removeSideBar ( final int pId )
    {
        final int tLimit = 
            mSideBars.size() - 1;

        for ( int i=tLimit; i >= 0; i-- ) {

            final SideBar tSideBar =
                mSideBars.get ( i );

            if ( tSideBar.mId == pId ) {
                tSideBar.mText.dispose ( );
                final GridLayout tGrid = (GridLayout)mConsolePane.getLayout ( );
                --tGrid.numColumns;
                mConsolePane.layout ( );
                mSideBars.remove ( i );
                break;
            }	
        }
    }

    private void setMaximized(final boolean pMaximized)
    {
        // Persisted before the parent is told, so the stored state matches the requested state.
        mConfigNode.putProperty("max", pMaximized ? "1" : "0");

        // The old flag is checked before it is overwritten: leaving maximized asks the parent to
        // restore via maximizePane(null).
        if ( mPaneMaximized && !pMaximized ) mParent.maximizePane ( null );
        mPaneMaximized = pMaximized;
        // Each call creates a new image, so the previous one is disposed; it is null on the first
        // call from the constructor.
        if ( mMaxLink.getImage() != null ) mMaxLink.getImage().dispose();
        if ( pMaximized ) {
            mParent.maximizePane ( this );
            mMaxLink.setImage (
                    new Image ( getDisplay(), FApp.App.getPath ( "data" ) + "images/restore.gif" )
            );
            mMaxLink.setToolTipText("Restore size");
        } else {

            mMaxLink.setImage (
                    new Image ( getDisplay(), FApp.App.getPath ( "data" ) + "images/maximize.gif" )
            );
            mMaxLink.setToolTipText("Maximize console");
        }
    }

    private void setFilterEnabled ( final boolean pEnabled )
    {
        // Setting the selection keeps the toggle in line when the call comes from the key handler
        // or from the constructor.
        mFilterEnable.setSelection ( pEnabled );

        mConfigNode.putProperty("enableFilter", pEnabled ? "1" : "0");
        // Releases the old image before a new one replaces it; the constructor makes sure an image
        // exists.
        mFilterEnable.getImage().dispose();
        if ( pEnabled ) {

            mFilterEnable.setImage (
                    new Image ( getDisplay(), FApp.App.getPath ( "data" ) + "images/filter-button_in_act.png" )
            );
        } else {
            mFilterEnable.setImage (
                    new Image ( getDisplay(), FApp.App.getPath ( "data" ) + "images/filter-button_in_pas.png" )
            );
        }
    }

    private void setOutFilterEnabled ( final boolean pEnabled )
    {
    	mOutFilterEnable.setSelection ( pEnabled );

        // Same pattern as setFilterEnabled, for the outgoing direction.
        mConfigNode.putProperty("enableOutFilter", pEnabled ? "1" : "0");
        mOutFilterEnable.getImage().dispose();
        if ( pEnabled ) {

        	mOutFilterEnable.setImage (
                    new Image ( getDisplay(), FApp.App.getPath ( "data" ) + "images/filter-button_out_act.png" )
            );
        } else {
        	mOutFilterEnable.setImage (
                    new Image ( getDisplay(), FApp.App.getPath ( "data" ) + "images/filter-button_out_pas.png" )
            );
        }
    }
    
    private void setFilterText( final String pText )
    {
    	// Restores the saved text without triggering the key handler, so the filter toggles keep
    	// their restored states.
    	mFilterText.setText ( pText );
    }
    
    @Override
    public void setBlock(final boolean pBlock)
    {
        // While blocked the button shows the play image, offering to resume; otherwise it shows
        // the stop image.
        mBlock.setSelection ( pBlock );

        mConfigNode.putProperty("block", pBlock ? "1" : "0");
        mBlock.getImage().dispose();
        if (pBlock) {

            mBlock.setImage(new Image(getDisplay(), FApp.App.getPath("data") + "images/filter-button_play.png"));
        } else {
            mBlock.setImage(new Image(getDisplay(), FApp.App.getPath("data") + "images/filter-button_stop.png"));
        }
    }
    
    public void setPfalBlock(final boolean pBlock)
    {
        mFilterPfal.setSelection ( pBlock );

        // Persists the state under "pfalblock" and swaps the lock image on mFilterPfal.
        mConfigNode.putProperty("pfalblock", pBlock ? "1" : "0");
        if ( pBlock ) {

            mFilterPfal.setImage (
                    new Image ( getDisplay(), FApp.App.getPath ( "data" ) + "images/lock_gray.gif" )
            );
        } else {
            mFilterPfal.setImage (
                    new Image ( getDisplay(), FApp.App.getPath ( "data" ) + "images/lock.gif" )
            );
        }	
    }

    /**
     * Sets to hex
     * @param pHex: true or false
     */
    private void setHex ( final boolean pHex )
    {
        // A mode switch drops any partly filled hex line by resetting the byte count.
        mHex = pHex; mHexCount = 0;
        mConfigNode.putProperty("hex", pHex ? "1" : "0");

        // Filters are switched off in hex mode, and the filter field cannot be edited there.
        mFilterEnable.setEnabled ( !pHex );
        mOutFilterEnable.setEnabled ( !pHex );
        mFilterText.setEnabled ( !pHex );

        // Text and hex output use different layouts, so the output is emptied on every mode
        // switch.
        clear();
        
        mBinaryLink.getImage().dispose();
        if (pHex) {
            mBinaryLink.setImage (
                new Image ( getDisplay(), FApp.App.getPath ( "data" ) + "images/textpane_obj.jpg" )
                );	     
            mBinaryLink.setToolTipText("Change to TEXT");
        } else {
            mBinaryLink.setImage (
                    new Image ( getDisplay(), FApp.App.getPath ( "data" ) + "images/binary1.gif" )
                    );
            mBinaryLink.setToolTipText("Change to binary");
        }
    }

    /**
     * Adds text
     * @param pString: string of text
     * @param pInput: boolean input
     */
    @Override
    public void addText ( final String pString, final boolean pInput )
    {
        // Empty text is ignored, and blocked text is dropped rather than queued.
        if ( pString.isEmpty()) return;
        if (mBlock.getSelection()) return;
        // Normal text is appended with colours; in hex mode the bytes are appended to the dump
        // instead.
        if ( !mHex )  addNormalText ( pString, pInput );
        else addHexText ( pString, pInput );
        if (mBlock.getSelection()) return;
        updateScroll();
    }

    /**
     * Gets the outgoing filter
     * @return String[]: array of string representing what is filtered out
     */
    @Override
    public String[] getOutFilter()
    {
    	// Re-parses the current field text on every call, so the result follows the field, not the
    	// last argument passed to setOutFilter.
    	setOutFilter ( mFilterText.getText() );
        return mOutFilter;
    }

    /**
     * Setter method for filter and filter sets
     * @param pFilterText: string of filter text to set
     */
    @Override
    public void setOutFilter ( final String pFilterText )
    {
        // Blank text clears the outgoing filter.
        if ( pFilterText.trim().isEmpty() )
            mOutFilter = new String[0];
        else {
            final Vector<String> tVec = new Vector<String>();
            // StringTokenizer treats each character of "||" as a delimiter, so a single "|" also
            // splits and empty pieces between bars are skipped. "a || b|c" gives a, b and c; a
            // piece of only spaces becomes an empty string after trimming.
            final StringTokenizer tTokenizer =
                new StringTokenizer ( pFilterText, "||" );
           while ( tTokenizer.hasMoreTokens() ) {
                final String tFilter =
                    tTokenizer.nextToken ( ).trim ( );
                tVec.add ( tFilter );
            }
           tVec.trimToSize ( );
           mOutFilter = tVec.toArray ( new String[0] );
        }
    }
    
    /**
     * Sets High Light String
     * @param pHighlightText: string to Highlight
     */
    @Override
    public void setHighLight ( final String pHighlightText )
    {
        // Same splitting as setOutFilter, on the "|" character, for the highlight terms.
        if ( pHighlightText.trim().isEmpty() ){
        	mHighLightFilter = new String[0];
        } else {
        	final Vector<String> tVec = new Vector<String>();
            final StringTokenizer tTokenizer =
                new StringTokenizer ( pHighlightText, "||" );
            while ( tTokenizer.hasMoreTokens() ) {
                final String tFilter =
                    tTokenizer.nextToken ( ).trim ( );
                tVec.add ( tFilter );
            }
            tVec.trimToSize ( );
            mHighLightFilter = tVec.toArray ( new String[0] );
         }
    }

    /**
     * Gets filter
     * @return String[]: array of string representing what is filtered
     */
    @Override
    public String[] getFilter()
    {
    	// Same field as getOutFilter, but split on whitespace by setFilter, so the two calls can
    	// yield different token lists.
    	setFilter ( mFilterText.getText() );
        return mFilter;
    }

    
    /**
     * Setter method for filter and filter sets
     * @param pFilterText: string of filter text to set
     */
    @Override
    public void setFilter ( final String pFilterText )
    {
        // Blank text clears the incoming filter.
        if ( pFilterText.trim().isEmpty() )
            mFilter = new String[0];
        else {
        	mFilter = new String[0];
            final Vector<String> tVec = new Vector<String>();
            final StringTokenizer tTokenizer =
                new StringTokenizer ( pFilterText );

            while ( tTokenizer.hasMoreTokens() ) {
                final String tFilter =
                    tTokenizer.nextToken ( ).trim ( );
            	// Empty tokens are dropped here, unlike in setOutFilter.
            	if(!tFilter.isEmpty()){
            		tVec.add ( tFilter );
            	}
            }
            tVec.trimToSize ( );
            // mFilter is a zero-length array at this point, so toArray allocates a new array of
            // the right size.
            mFilter = tVec.toArray ( mFilter );
            

        }
    }
    
    public String[] getHighLightString ( )
    {
        return mHighLightFilter;
    }

    /**
     * Gets filter type
     * @return int filter type id
     */
    @Override
    public int getFilterType()
    {
        return mFilterType;
    }

    /**
     * Sets filter type
     * @param pFilterType: int representing filter type
     */
    @Override
    public void setFilterType ( final int pFilterType )
    {
        // Stored as given; only the persisted name and the tooltip fall back to simple for unknown
        // values.
        mFilterType = pFilterType;

        switch (pFilterType) {

        case FILTER_REGEXP:
            mConfigNode.putProperty("filterType", "regexp");
            mPopupLink.setToolTipText("Select filter type\nCurrent selection: Regular expression filter");
            break;

        default:
            mConfigNode.putProperty("filterType", "simple");
            mPopupLink.setToolTipText("Select filter type\nCurrent selection: Simple filter");
            break;
        }
    }

    /**
     * Set colours for input string
     * @param pString: input string
     * @param pInput: boolean value to check
     * @param pChars: integer of the number of characters
     */
    private void setColorsFor (
        final String pString, final boolean pInput, final int pChars )
    {
        // One style range covers the whole string, starting at pChars, the output length before
        // this text is appended.
        final StyleRange tR = new StyleRange ( );
        tR.start = pChars;
        tR.length = pString.length ( );
        tR.fontStyle = SWT.NORMAL;

        final String tLowerCase =
        	pString.toLowerCase ( );

        // Outgoing text is always bold in OUTGOING_PFAL, whatever it contains.
        if ( !pInput ) {

            tR.fontStyle = SWT.BOLD;
            tR.foreground =
            	FConsoleColors.OUTGOING_PFAL;
        } else {
            // Incoming text is coloured by its sentence type
            if(tLowerCase.contains("$dbg")){
            	tR.foreground = FConsoleColors.DEBUG;
            } else if(tLowerCase.contains("$gpaction")){
            	tR.foreground = FConsoleColors.ACTION;
            } else if(tLowerCase.contains("$gpevent")){
            	tR.foreground = FConsoleColors.EVENT;
            } else if(tLowerCase.contains("$gperror")){
            	tR.foreground = FConsoleColors.ERROR;
            } else if(tLowerCase.contains("$gpstate")){
            	tR.foreground = FConsoleColors.STATE;
            } else if(tLowerCase.contains("$gp") || tLowerCase.contains("$gl") || tLowerCase.contains("$gn") || tLowerCase.contains("$gl") ||tLowerCase.contains("$ga") || tLowerCase.contains("$gb") || tLowerCase.contains("$pq")) {
                tR.foreground =
                    FConsoleColors.NMEA;
            } else {
            	// Text with escape sequences is appended piece by piece, each piece in the colour
            	// set by the escape before it; the first piece uses OTHERS.
            	if(pString.contains("\u001b[")) {
        	    	try {
        	    		String tStr = "";
        	    		int tChar = pChars;
        	            int tPosLast = 0;
        	    		int tPos = 0;
                        Color tCol = FConsoleColors.OTHERS;      		
        	    		// Trace for "ab" ESC "[31mcd": the escape is at 2, so "ab" is appended in
        	    		// OTHERS, the code is "31" and tPosLast becomes 2+3+2 = 7. The next search
        	    		// finds no escape, so "cd" is appended in red and the loop ends.
        	    		while ( tPosLast < pString.length ( ) ) {
        	    			// If no further escape exists, indexOf gives -1, which is below tPosLast,
        	    			// so the rest of the string becomes the last piece.
        	    			tPos = pString.indexOf ( "\u001b", tPosLast );
        	    			if(tPos >= tPosLast) {
        	    				tStr = pString.substring ( tPosLast, tPos );
        	    			}else {
        	    				tStr = pString.substring ( tPosLast );
        	    			}
        	    			mConsole.append(tStr);
        	    			final StyleRange tRs = new StyleRange ( );
        	    			tRs.start = tChar;
        	    			tRs.length = tStr.length ( );
        	    			tChar += tStr.length ( );
        	    			tRs.fontStyle = SWT.NORMAL;
        	    			tRs.foreground = tCol;
        	    			mConsole.setStyleRange ( tRs );
        	    			if(tPos >= tPosLast) {
        	    				// The code runs from after the escape and "[" up to the next "m";
        	    				// with no "m" left, indexOf gives -1 and substring throws, which
        	    				// the catch below logs.
        	    				String tColData =  pString.substring ( tPos+2, pString.indexOf ( "m", tPos+2 ) );
               				 	tPosLast = tPos+3+tColData.length ( );
               				 	// Only the part after the first ";" is kept: "1;32" becomes "32",
               				 	// while "1;32;40" becomes "32;40", which matches no branch and
               				 	// keeps the colour.
               				 	if ( tColData.contains(";") ) {
               				 		tColData = tColData.substring ( tColData.indexOf(";")+1 );
               				 	}
               				 	// ANSI colour codes; unknown codes keep the current colour
               				 	if ( tColData.equals ( "00" ) ) {
               				 		tCol = ( (FSwtApp)FApp.App ).getDisplay ( ).getSystemColor ( SWT.COLOR_WHITE );
               				 	} else if ( tColData.equals ( "30" ) ) {
               				 		tCol = ( (FSwtApp)FApp.App ).getDisplay ( ).getSystemColor ( SWT.COLOR_DARK_GRAY );
               				 	} else if ( tColData.equals ( "31" ) ) {
               				 		tCol = ( (FSwtApp)FApp.App ).getDisplay ( ).getSystemColor ( SWT.COLOR_RED );
               				 	} else if ( tColData.equals ( "32" ) ) {
               				 		tCol = ( (FSwtApp)FApp.App ).getDisplay ( ).getSystemColor ( SWT.COLOR_GREEN );
               				 	} else if ( tColData.equals ( "33" ) ) {
               				 		tCol = ( (FSwtApp)FApp.App ).getDisplay ( ).getSystemColor ( SWT.COLOR_YELLOW );
               				 	} else if ( tColData.equals ( "34" ) ) {
               				 		tCol = ( (FSwtApp)FApp.App ).getDisplay ( ).getSystemColor ( SWT.COLOR_DARK_BLUE );
               				 	} else if ( tColData.equals ( "35" ) ) {
               				 		tCol = ( (FSwtApp)FApp.App ).getDisplay ( ).getSystemColor ( SWT.COLOR_DARK_MAGENTA );
               				 	} else if ( tColData.equals ( "36" ) ) {
               				 		tCol = ( (FSwtApp)FApp.App ).getDisplay ( ).getSystemColor ( SWT.COLOR_CYAN );
               				 	} else if ( tColData.equals ( "37" ) ) {
               				 		tCol = ( (FSwtApp)FApp.App ).getDisplay ( ).getSystemColor ( SWT.COLOR_GRAY );
               				 	}
        	    			}else {
        	    				tPosLast = pString.length ( );
        	    			}
        	    		}
        	    		// All pieces are already appended and styled, so the plain append at the
        	    		// end is skipped.
        	    		return;
        	    	}catch( Exception tE ) {
                        // After a logged failure, control falls through to the plain append below
                        // with the whole string, and tR has no foreground set.
                        FLoggerFactory.getLogger ( getClass() ).error ( "Exception occured: {e1}", tE );
                    }
            	}else {
                    tR.foreground =
                        FConsoleColors.OTHERS;
            	}
            }
        }
        // Plain path: append the text, then style it with the range built above.
        mConsole.append(pString);
        mConsole.setStyleRange(tR);
    }

    /**
     * Setter method for string highlighting in a given string of text
     * @param pString: the string to add highlights to
     */
    public void setHighlightString ( final String pString ){
    	mHighlightString = pString;
    }
    
    /**
     * Adds normal type of text
     * @param pString: the string of text
     * @param pInput: boolean value
     */
    @Override
    public void addNormalText ( final String pString, final boolean pInput )
    {
        // Both counts are taken before the append; tChars is the offset where the new text starts.
        int tChars = mConsole.getCharCount();
        int tLines = mConsole.getLineCount();

        String tS = pString;
        // The break held back from the previous output is written first. "A\r\n" then "B" appends
        // "A" and saves "\r\n"; the second call appends "\r\nB".
        if ( mSavedNewline != null ) {
            tS = mSavedNewline + tS;
            mSavedNewline = null;
        }
        final int tL = tS.length();
        // Guards charAt(-1), since this public method can be called with an empty string.
        if (tL >= 1) {
            tS = stripTrailingNewline(tS, tL);
        }

        setColorsFor(tS, pInput, tChars);

        // The number of rows to add is taken from the first side bar and used for all of them;
        // tLines is the line count from before this append.
        int tToAdd = -1;
        for (final SideBar tSideBar: mSideBars)
        {
            final int tId = tSideBar.mId;
            final StyledText tText = tSideBar.mText;

            if (tToAdd < 0) {
                final int tPrevLines = tText.getLineCount();
                tToAdd = tLines - tPrevLines;
                // No shortfall on the first bar ends the whole side bar loop.
                if (tToAdd == 0) break;
            }
            final String tContent = mParent.getSideBarContent ( tId );
            // An empty side bar gets its first row without a leading newline, so it does not start
            // with a blank row.
            boolean tSkipNewline = tText.getCharCount() == 0;

            for (int i=0; i < tToAdd; ++i) {

            	if (!tSkipNewline) {
                    tText.append("\n " + tContent);
                } else {
                    tText.append(" " + tContent);
                    tSkipNewline = false;
                }
            }
        }

        int tRemoved = 0;

        try {
            // tLines and tChars start as the counts from before the append, then are refreshed
            // after each removal.
            for ( ;(tLines > MAX_LINE || tChars > MAX_CHARS ); ) {

                if ( tLines < 1 && tChars < 1 )
                    return;

                // A single line keeps its newest characters, as many as the limit.
                if ( mConsole.getLineCount() == 1 ) {
                    // Example: with MAX_CHARS 100 and a single 130-character line, the first 30
                    // characters are removed.
                    mConsole.replaceTextRange ( 0, mConsole.getCharCount() - MAX_CHARS, "" );
                    break;
                }
                ++tRemoved;
                mConsole.replaceTextRange ( 0, mConsole.getOffsetAtLine(1), "" );

                tChars = mConsole.getCharCount ( );
                tLines = mConsole.getLineCount ( );
            }
            // Each side bar loses as many top rows as the output did, keeping their rows in line
            // with the output.
            if ( tRemoved > 0 )
            {
                for ( final SideBar tSideBar: mSideBars )
                {
                    final StyledText tText = tSideBar.mText;

                    tText.replaceTextRange(
                            0,
                            tText.getOffsetAtLine(tRemoved), 
                            ""
                    );
                }
            }
        } catch ( final Exception tE ) {
            // Any failure while trimming is logged, and the appended text stays.
            FLoggerFactory.getLogger ( getClass() ).error ( "Exception occured: {e1}", tE );
        }
    }

    /**
     * Strips a trailing line break and keeps it for the next output
     * @param pString: string to check
     * @param pLength: string length
     * @return String: string without the trailing line break
     */
	private String stripTrailingNewline(String pString, int pLength) {
		// The caller makes sure pLength is at least 1.
		final char tLast = pString.charAt ( pLength-1 );
		final int tL1 = pLength-1;

		// A lone "\r" is held back too, so "a\r" followed by "\nb" puts "\r\n" back together in
		// front of "b".
		if (tLast == '\r')
		{
		    mSavedNewline = "\r";
		    return pString.substring(0, tL1);
		}
		if (tLast == '\n')
		{
		    final int tL2 = pLength-2;
		    // The pLength >= 2 check stops charAt(-1) on a string of just "\n".
		    if (( pLength >= 2 ) && ( pString.charAt(tL2) == '\r' ))
		    {
		        // Example: "x\r\n" has length 3; tL2 is 1, so "x" is returned and "\r\n" is saved.
		        mSavedNewline = "\r\n";
		        return pString.substring(0, tL2);
		    }
		    mSavedNewline = "\n";
		    return pString.substring(0, tL1);
		}
		return pString;
	}

    /**
     * Adds hex type of text
     * @param pString: the string of text
     * @param pInput: boolean value
     */
    private void addHexText ( final String pString, final boolean pInput )
    {
        // Output length before any change; it is passed on to removeLine as its starting character
        // count.
        final int tChars = mConsole.getCharCount();

        try {

            // A partly filled line is already shown as the last line; it is removed so it can be
            // redrawn with the new bytes. The break before it is already in the text, so the
            // pending newline is dropped to avoid writing a second one.
            if ( mHexCount != 0 ) {

                final int tLastLine = mConsole.getLineCount();
                final int tStart = mConsole.getOffsetAtLine(tLastLine-1);
                final int tLength = mConsole.getCharCount() - tStart;

                mConsole.replaceTextRange(tStart, tLength, "");
                mSavedNewline = null;
            }

            byte[] tBytes;
            try {
                // On failure, for example an unknown or missing charset name, the platform default
                // encoding is used.
                tBytes = pString.getBytes(mEncoding);
            } catch ( final Exception tEx ) {
                FLoggerFactory.getLogger ( getClass() ).error ( "Exception occured: {e1}", tEx );
                tBytes = pString.getBytes();
            }

            // New bytes fill the buffer behind the pending ones. With 5 pending and 20 new, the
            // first 11 complete a line, the count resets, and 9 remain as the new partial line.
            for ( final byte tChar : tBytes) {
                mHexBytes [ mHexCount ] = tChar;
                mHexInput [ mHexCount ] = pInput;

                if (++mHexCount == HEX_IN_LINE) {
                    hexLine ( );
                    mHexCount = 0;
                }
            }

            // A partial line is drawn now and redrawn on the next call.
            if ( mHexCount > 0 )
                hexLine ( );

            // Unlike addNormalText, the line count here is taken after the append.
            final int tLines = mConsole.getLineCount ( );
            int tToAdd = -1;
            for ( final SideBar tSideBar : mSideBars ) {
                final int tId = tSideBar.mId;
                final StyledText tText =
                    tSideBar.mText;

                if (tToAdd < 0) {
                    final int tPrevLines =
                        tText.getLineCount ( );
                    tToAdd = tLines - tPrevLines;
                    if ( tToAdd == 0) break;
                }
                final String tContent =
                    mParent.getSideBarContent ( tId );
                boolean tSkipNewline =
                    tText.getCharCount ( ) == 0;

                for ( int i=0; i < tToAdd; ++i ) {

                    if (!tSkipNewline) {
                        tText.append( "\n " + tContent );
                    } else {
                        tText.append( " " + tContent );
                        tSkipNewline = false;
                    }
                }
            }
            final int tRemoved = 0;

            // Passes the character count from before the append together with the line count from
            // after it.
            removeLine(
                new FRemoveLineParameter (
                    tChars, tLines, tRemoved
                )
            );
        } catch ( final Exception tE ) {

            FLoggerFactory.getLogger ( getClass() ).error ( "Exception occured: {e1}", tE );
        }
    }

    /**
     * Removes line by given parameter object
     * @param parameterObject: remove line parameter
     */
	private void removeLine( final FRemoveLineParameter parameterObject )
	{
		int tRemoved = parameterObject.mRemoved;
	    int tLines = parameterObject.mLines;
	    int tChars = parameterObject.mChars;

	    // Trims while the output has more lines than MAX_LINE, provided more than one, or more
	    // characters than MAX_CHARS.
	    while(((tLines > 1) && (tLines > MAX_LINE)) || (tChars > MAX_CHARS)) {
	        ++tRemoved;
	        // Stops once fewer than three lines remain, so the last lines, often the partial hex
	        // line, are not trimmed here.
	        if(mConsole.getLineCount() < 3) {
	        	break;
	        }
	        mConsole.replaceTextRange(
	            0, mConsole.getOffsetAtLine(1), ""
	        );
	        tChars = mConsole.getCharCount();
	        tLines = mConsole.getLineCount();
	    }

	    // Side bars lose tRemoved top rows to stay in line with the output.
	    if (tRemoved > 0)
	    {
	        for (final SideBar tSideBar: mSideBars)
	        {
	            final StyledText tText = tSideBar.mText;
	            tText.replaceTextRange(
	                0, tText.getOffsetAtLine(tRemoved), ""
	            );
	        }
	    }
	}

    /**
     * Hex output method showing in the view's console pane
     */
    private void hexLine ( )
    {
        // A line break left by the previous line or text goes first, so each hex line starts on
        // its own line.
        if (mSavedNewline != null) {
            mConsole.append(mSavedNewline);
            mSavedNewline = null;
        }
        final StringBuilder tBuf = new StringBuilder();

        boolean tIn = false; boolean tOut = false;

        for ( int i=0; i < mHexCount; ++i) {
            final byte tChar = mHexBytes[i];
            // %02X prints a byte as two hex digits, with negatives as their unsigned value: -1
            // prints "FF".
            tBuf.append(String.format("%02X", tChar));
            tBuf.append(' ');
            if ( mHexInput[i] ) 
                tIn = true;
            else 
                tOut = true;
        }
        // Pads short lines so the character column starts at the same place: 2 bytes give "48 69 "
        // plus 3*(16-2)+3 = 45 spaces, and a full line gives 48 hex characters plus 3 spaces.
        final char[] tSpaceArray =
            new char[3 * (HEX_IN_LINE-mHexCount)+3];
        Arrays.fill(tSpaceArray, ' ');
        tBuf.append(tSpaceArray);
        
        for ( int i=0; i < mHexCount; ++i ) {
            final byte b = mHexBytes[i];
            // Bytes from 0x20 to 0x7F print as themselves; any other value, including every
            // negative byte, prints as ".".
            tBuf.append((b >= 0x20 && b <= 0x7F) ? (char)b : '.');
        }
        // The line is left open, and its break is written only when more output follows.
        mSavedNewline = "\n";

        final String tS = tBuf.toString();
        final int tOffs = mConsole.getCharCount();
        mConsole.append(tS);
        tBuf.delete(0, tBuf.length());


        // Lines of only incoming bytes keep the default style; lines of only outgoing bytes are
        // bold throughout.
        if ( !tOut ) return;
        if ( !tIn ) {
            final StyleRange tR = new StyleRange ( );
            tR.start = tOffs;
            tR.length = tS.length ( );
            tR.fontStyle = SWT.BOLD ;
            mConsole.setStyleRange(tR);
            return;
        }
        // For mixed lines, runs of outgoing bytes are set bold. A run starts at the first outgoing
        // byte after an incoming one and is styled when the next incoming byte or the end of the
        // line is reached.
        boolean tLast = true;
        int tStart1 = 0; int tStart2 = 0;
        int tOffs1 = tOffs;
        // tOffs2 starts 41 characters after the line start and moves one character per byte.
        int tOffs2 = tOffs1 + 40 + 1;
        
        for ( int i=0; i < mHexCount; ++i )
        {
            if ((mHexInput[i]) && (!tLast))
            {
                StyleRange tR = new StyleRange ( );
                tR.start = tStart1;
                tR.length = tOffs1 - tStart1;
                tR.fontStyle = SWT.BOLD ;
                mConsole.setStyleRange(tR);
                tR = new StyleRange ( );
                tR.start = tStart2;
                tR.length = tOffs2 - tStart2;
                tR.fontStyle = SWT.BOLD ;
                mConsole.setStyleRange(tR);
                tLast = true;
            }
            else if ((!mHexInput[i]) && (tLast)) {

                tStart1 = tOffs1;
                tStart2 = tOffs2;
                tLast = false;
            }
            // tOffs1 moves two characters per byte, plus one more after each odd-numbered byte.
            tOffs1 +=2;
            if (i % 2 == 1) ++tOffs1;
            ++tOffs2;
        }

        // A run of outgoing bytes still open at the end of the line is styled here.
        if (!tLast) {
            StyleRange tR = new StyleRange ( );
            tR.start = tStart1;
            tR.length = tOffs1 - tStart1;
            tR.fontStyle = SWT.BOLD ;
            mConsole.setStyleRange(tR);

            tR = new StyleRange ( );
            tR.start = tStart2;
            tR.length = tOffs2 - tStart2;
            tR.fontStyle = SWT.BOLD ;
            mConsole.setStyleRange(tR);
        }
    }

    /**
     * Updates the console vertical scroll bar
     */
    @Override
    public void updateScroll()
    {
        ( (FSwtApp)FApp.App ).getDisplay().asyncExec(
            new Runnable() {

                @Override
                public void run() {

                    try {

                        // The runnable runs later than the call, so it skips all work when both
                        // panes are already disposed by then.
                        if ( mConsolePane.isDisposed() && mScrolledPane.isDisposed() )
                            return;

                        // The size is computed with the layout cache flushed, so newly appended
                        // text is measured.
                        final Point tSize =
                            mConsolePane.computeSize ( SWT.DEFAULT, SWT.DEFAULT, true );
                        mScrolledPane.setMinSize ( tSize );

                        final Rectangle tArea =
                            mScrolledPane.getClientArea ( );
                        final Point origin =
                            mScrolledPane.getOrigin ( );
                        // Scrolls to the bottom: a content height of 900 in a 300 pixel area gives
                        // origin 600, and content shorter than the area gives 0.
                        origin.y = Math.max(0, tSize.y - tArea.height);
                        mScrolledPane.setOrigin ( origin );

                    } catch ( final Exception pE ) {

                        FLoggerFactory.getLogger ( getClass() ).error( "Exception occured: {e1}", pE );
                    }
                }
            }
        );
    }

    void setGridDataVisible ( final Control pControlGridData,
        final boolean pVisible )
    {
        final GridData tData =
        ( GridData )pControlGridData.getLayoutData ( );
        // Excluded controls are skipped by GridLayout, and layout(false) re-lays the pane without
        // flushing cached sizes.
        tData.exclude = !pVisible;
        layout ( false );
    }

    @Override
    public void setFont ( Font pFont ) {

        // Output, filter field and every side bar share the font, so side bar rows keep the same
        // height as output lines.
        mConsole.setFont ( pFont );
    	mFilterText.setFont( pFont);

        for ( final SideBar tSideBar: mSideBars ) {

            tSideBar.mText.setFont ( pFont );
        }
        layout ( );
    }

    /**
     * Pairs a side bar's text widget with the id that getSideBarContent uses to supply its row
     * text.
     */
    private class SideBar {
        StyledText mText;
        int mId;
    }	
}
