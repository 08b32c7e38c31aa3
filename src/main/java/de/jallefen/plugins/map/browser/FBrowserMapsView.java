/*
 * Shows GPS fixes on a map page loaded into an SWT Browser, driving the page through JavaScript
 * calls built from fix coordinates. createContents lays out a toolbar above the browser. If the
 * browser cannot be created, an error panel takes its place, and notifyPosition and playRoute then
 * return early. Toolbar check boxes set the follow and fit flags passed into later page calls. The
 * play item replays the cache through playRoute, one fix per turn of the UI event loop.
 */
package de.jallefen.plugins.map.browser;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.gps.FGpsGprmc;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.map.FMapControl;
import de.jallefen.plugins.map.FMapView;
import de.jallefen.util.FImageRegistry;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class FBrowserMapsView extends FMapView {

	/**
	 * Final with a constant value, so it is a compile-time constant and getWindowTitle returns it
	 * even when called from the superclass constructor.
	 */
	final String mWindowTitle = "Google Maps View";
	private Browser mBrowser;
	private Rectangle mSize;
	private ToolBar mToolbar;
	
	/**
	 * Passed as the last argument of showSinglePosition.
	 */
	private boolean mFollowEvents;
	/**
	 * Passed to renderInvalidMarkers.
	 */
	private boolean mFitToMap;
	private boolean mShowTrace;
	/**
	 * Items stored under the keys console, clear, save, play and stop; the handlers look them up
	 * by these keys.
	 */
	private HashMap<String, ToolItem> mToolItems;
	
	private FImageRegistry mRegistry;
	
	public FBrowserMapsView(FMapControl pControl, FNode pSaved) {
		super( pControl, pSaved, SWT.TOOL | SWT.RESIZE | SWT.CLOSE | SWT.MIN );
	}

	protected String getWindowTitle() {
		return mWindowTitle;
	}
	
	protected void createContents() {
		String tBrowserError = null;
		
		// The flags must be set before createToolbar, which copies them into the check boxes.
		mFollowEvents = true;
		mFitToMap = true;
		mShowTrace = false;
		
		mToolItems = new HashMap<String, ToolItem>();
		mRegistry = FImageRegistry.getInstance();
		
		// Fixed starting size of 600 by 500 at the origin; pack() in the error panel replaces it.
		mSize = new Rectangle(0, 0, 600, 500 );
		setBounds( mSize );
		GridLayout tLayout = new GridLayout(1, false);
		tLayout.marginHeight = 0;
		tLayout.marginWidth = 0;
		GridData tData = new GridData(SWT.FILL, SWT.FILL, true, true);
		setLayoutData(tData);
		setLayout(tLayout);
		// Created before the browser, so it sits above it in the one-column grid.
		createToolbar();

		// Replaced by the SWTError's message when the browser cannot be created.
		tBrowserError = "Unknown error while initializing browser engine.";
		try {
			mBrowser = new Browser(this, SWT.FILL );
			mBrowser.setLayoutData( tData );
		} catch (SWTError e) {
			tBrowserError = e.getMessage();
		}
		
		// Still null only when the Browser constructor threw an SWTError.
		if (mBrowser == null) {
			createBrowserNotFoundErrorDialog(tBrowserError);
		} else {

			// As a file URL: the browser reads a bare relative path as a host name.
			mBrowser.setUrl(new File(FApp.App.getPath("data") + "html/maps/google/index.html" ).toURI().toString());
		}
		
	}

	private void createToolbar() {
		// getPath("data") is joined with no separator, so it must end with one, as the page path
		// in createContents also assumes.
		String tIconDir = FApp.App.getPath("data") + "images/icons/actions/16x16/";
		FImageRegistry tRegistry = FImageRegistry.getInstance();

		tRegistry.addImage("toolitem_clear", tIconDir + "edit-clear.png");
		tRegistry.addImage("toolitem_save", tIconDir + "document-save.png");
		tRegistry.addImage("controls_start", tIconDir + "media-playback-start.png");
		tRegistry.addImage("controls_stop", tIconDir + "media-playback-stop.png");
		tRegistry.addImage("controls_record", tIconDir + "media-record.png");
		tRegistry.addImage("controls_bug", tIconDir + "bug.png");

		mToolbar = new ToolBar(this, SWT.FLAT);
		
		// A CHECK item flips its selection on each click; toggleDebugConsole reads that state.
		mToolItems.put( "console", new ToolItem(mToolbar, SWT.CHECK) );
		mToolItems.get( "console" ).setImage(tRegistry.getImage("controls_bug"));
		mToolItems.get( "console" ).setToolTipText("Show JavaScript/CSS debug console");
		mToolItems.get( "console" ).addSelectionListener( new SelectionListener() {

			public void widgetSelected(SelectionEvent tEvent) {
				toggleDebugConsole();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		} );
		
		new ToolItem(mToolbar, SWT.SEPARATOR);
		
		mToolItems.put( "clear", new ToolItem(mToolbar, SWT.PUSH) );
		mToolItems.get( "clear" ).setImage(tRegistry.getImage("toolitem_clear"));
		mToolItems.get( "clear" ).setToolTipText("Clear map and recorded data");
		
		mToolItems.put( "save", new ToolItem(mToolbar, SWT.PUSH) );
		mToolItems.get( "save" ).setImage(tRegistry.getImage("toolitem_save"));
		mToolItems.get( "save" ).setToolTipText("Save and export data to file");
		
		new ToolItem(mToolbar, SWT.SEPARATOR);
		
		mToolItems.put( "play", new ToolItem(mToolbar, SWT.CHECK) );
		mToolItems.get( "play" ).setImage(tRegistry.getImage("controls_start"));
		mToolItems.get( "play" ).setToolTipText("Play current record data");
		// playRoute keeps scheduling the next step only while this item is selected.
		mToolItems.get( "play" ).setSelection( true );
		// A click replays the recorded positions from the cache's read pointer on; the item stays
		// selected, so playRoute runs through to the cache's end.
		mToolItems.get( "play" ).addListener( SWT.Selection, pEvent -> {
			mToolItems.get( "play" ).setSelection( true );
			playRoute( getMapCache().current() );
		} );
		
		mToolItems.put( "stop", new ToolItem(mToolbar, SWT.PUSH) );
		mToolItems.get( "stop" ).setImage(tRegistry.getImage("controls_stop"));
		mToolItems.get( "stop" ).setToolTipText("Stop play or record");
		
		new ToolItem(mToolbar, SWT.SEPARATOR);

		final Button tFollowChbx = new Button(mToolbar, SWT.CHECK);
		tFollowChbx.setText("Follow Events");
		// pack() before getSize(), so the separator below gets the button's real width.
		tFollowChbx.pack();
		
		tFollowChbx.setSelection( mFollowEvents );
		tFollowChbx.addSelectionListener( new SelectionListener() {
			public void widgetSelected(SelectionEvent tEvent) {
				mFollowEvents = tFollowChbx.getSelection();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		ToolItem tFollowSep = new ToolItem(mToolbar, SWT.SEPARATOR);
		tFollowSep.setWidth(tFollowChbx.getSize().x);
		// A check box sits in the toolbar by becoming the control of a separator item of the same
		// width.
		tFollowSep.setControl(tFollowChbx);
		
		final Button tFitMapChbx = new Button(mToolbar, SWT.CHECK);
		tFitMapChbx.setText("Fit Map");
		tFitMapChbx.pack();
		
		tFitMapChbx.setSelection( mFitToMap );
		tFitMapChbx.addSelectionListener( new SelectionListener() {
			public void widgetSelected(SelectionEvent tEvent) {
				mFitToMap = tFitMapChbx.getSelection();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		ToolItem tFitMapSep = new ToolItem(mToolbar, SWT.SEPARATOR);
		tFitMapSep.setWidth(tFitMapChbx.getSize().x);
		tFitMapSep.setControl(tFitMapChbx);
		
		final Button tTraceChbx = new Button(mToolbar, SWT.CHECK);
		tTraceChbx.setText("Show Trace");
		tTraceChbx.pack();
		
		tTraceChbx.setSelection( mShowTrace );
		tTraceChbx.addSelectionListener( new SelectionListener() {
			public void widgetSelected(SelectionEvent tEvent) {
				mShowTrace = tTraceChbx.getSelection();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
		
		ToolItem tTraceSep = new ToolItem(mToolbar, SWT.SEPARATOR);
		tTraceSep.setWidth(tTraceChbx.getSize().x);
		tTraceSep.setControl(tTraceChbx);
		
		// Sizes the toolbar to its items once all of them are added.
		mToolbar.pack();
	}
	
	private void createBrowserNotFoundErrorDialog(String pBrowserError) {
		Composite tError = new Composite(this, SWT.FILL);
		// Two columns: the icon spans both rows beside the message and the link.
		GridLayout tErrorLayout = new GridLayout(2, false);
		tErrorLayout.horizontalSpacing = 12;
		tErrorLayout.marginBottom = 12;
		tErrorLayout.marginWidth = 12;
		tError.setLayout(tErrorLayout);
		tError.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Label tErrorImage = new Label(tError, SWT.FILL);
		GridData tErrorImageGridData = new GridData();
		tErrorImageGridData.verticalSpan = 2;
		tErrorImageGridData.verticalAlignment = SWT.TOP;
		tErrorImage.setLayoutData(tErrorImageGridData);
		tErrorImage.setImage(getDisplay().getSystemImage(SWT.ICON_ERROR));
		new Label(tError, SWT.FILL).setText("Could not instantiate Browser:\n"
				+ pBrowserError );
		new Link(tError, SWT.FILL)
				.setText("Please visit\n<A>http://developer.mozilla.org/en/docs/XULRunner</A>");
		
		if (mToolbar != null) {
			// Hidden so only the panel shows; pack() then shrinks the view to the panel's
			// preferred size.
			mToolbar.setVisible(false);
		}
		pack();
	}

	/**
	 * Sends every position to the page, valid or not; without a browser (creation failed) the
	 * position is only kept in the cache.
	 */
	public void notifyPosition( final FGpsGprmc pGprmc ) {
		
		if ( mBrowser == null ) return;
		
		// Latitude 52.5 and longitude 13.4 give updatePosition({ lat: 52.5, lng: 13.4 }).
		final String tJavaScriptCall = "{ lat: " + pGprmc.mLatDeg + ", lng: " + pGprmc.mLongDeg + " }";
		
		// execute's result is not checked, so a call made before the page has loaded has no effect
		// on the page.
		mBrowser.execute( "updatePosition(" + tJavaScriptCall + ")" );
	}
	
	/**
	 * Shows the given fix if valid, then, while play is selected, posts the cache's next entry to
	 * the UI thread until it returns null, so the stack does not grow per fix.
	 */
	public void playRoute( final FGpsGprmc pGprmc ) {

		// The null check ends the playback at the cache end; a closed view ends it too.
		if ( mBrowser == null || mBrowser.isDisposed() || pGprmc == null ) return; 
		
		// Only "A" fixes are drawn; "V" fixes still advance the replay.
		if ( pGprmc.mState.equalsIgnoreCase("A") ) {
			showSinglePosition( pGprmc);
		}

		// With the cache holding A1, V2, A3 and the pointer at 0: A1 is shown, V2 is skipped, A3
		// is shown, and next() then returns null and ends the run. The pointer stays on A3, so
		// another click shows only A3.
		if ( mToolItems.get( "play" ).getSelection() ) {
			((FSwtApp) FApp.App).getDisplay().asyncExec( new Runnable() {
				public void run() {
					playRoute( getMapCache().next() );
				}
			} );
		}
		
	}
	
	public void hideInvalidPosition() {
		// Removes the invalid markers without adding any.
		mBrowser.execute("resetInvalidMarkers()");
	}
	
	public void showInvalidPosition() {
		
		mBrowser.execute("resetInvalidMarkers()");
		// Rebuilds the markers: a reset, one add per "V" fix, then one render call with the fit
		// flag.
		for ( final FGpsGprmc tGprmc : getMapCache().getInvalidPositions() ) {
		
			mBrowser.execute( "addInvalidMarkers( " + tGprmc.mLatDeg + ", " + tGprmc.mLongDeg + " )" );
		}
		mBrowser.execute("renderInvalidMarkers( " + mFitToMap + " )");
	}
	
	public void showTrace( final List<FGpsGprmc> gprmcList ) {
		
		for ( final FGpsGprmc tGprmc : gprmcList ) {
		
			// Only valid fixes extend the line, in list order.
			if ( tGprmc.mState.equalsIgnoreCase("A") ) {
				mBrowser.execute( "updateLine( " + tGprmc.mLatDeg + ", " + tGprmc.mLongDeg + " )" );
			}
		}
	}
	
	protected void showMultiPositions( final List<FGpsGprmc> pGprmcList ) {
		
	}
	
	protected void showSinglePosition( final FGpsGprmc pGprmc ) {
		// Latitude 52.5, longitude 13.4 and follow on give showSinglePosition( 52.5, 13.4, true ).
		mBrowser.execute( "showSinglePosition( " + pGprmc.mLatDeg 
				+ ", " + pGprmc.mLongDeg
				+ ", " + mFollowEvents + " )" );
	}
	
	public void toggleDebugConsole() {
		if (mToolItems.get("console").getSelection()) {
			
		}
	}

}
