/*
 * Stopwatch window with a time label, Start, Stop and Reset buttons, a ScanData checkbox, and a
 * collapsible group of start, stop and reset text fields. Button clicks call the control directly.
 * Any edit to a field and any checkbox change runs setFilter, which stores the texts and the flag
 * in the config node and forwards them to the control's matcher. Time updates come back from the
 * control through updateTime. Filter texts, the enabled flag and the collapsed state are read from
 * the config node each time the contents are built.
 */
package de.jallefen.plugins.stopwatch;

import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FControl;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.project.workbench.util.FFonts;
import de.jallefen.view.widgets.FCompoundGroup;
import de.jallefen.view.widgets.FSimpleView;
import de.jallefen.view.widgets.ICollapsedListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FStopWatchView extends FSimpleView implements ICollapsedListener {

    /**
     * <b>mLblTime</b> label to show elapsed time
     */
    private Label mLblTime;

    /**
     * <b>mBtnStart</b> button to start stop watch
     */
    private Button mBtnStart;

    /**
     * <b>mBtnStop</b> button to stop stop watch
     */
    private Button mBtnStop;

    /**
     * <b>mBtnReset</b> button to reset stop watch
     */
    private Button mBtnReset;

    /**
     * <b>mBtnScan</b> check box to enable the data filter
     */
    private Button mBtnScan;

    /**
     * <b>mPane</b> button pane
     */
    private Composite mPane;

    /**
     * boolean wheter data filter is enabled or not, default: false
     */
    private boolean mShowFilterBool = false;

    /**
     * <b>mLbFilterStart</b> label for filter to start watch execution
     */
    private Label mLbFilterStart;

    /**
     * <b>mFilterStart</b> textbox for expression to start watch execution
     */
    private Text mFilterStart;

    /**
     * <b>mLbFilterStop</b> label for filter to stop watch execution
     */
    private Label mLbFilterStop;

    /**
     * <b>mFilterStop</b> textbox for expression to stop watch execution
     */
    private Text mFilterStop;

    /**
     * label for filter to Reset watch execution
     */
    private Label mLbFilterReset;

    /**
     * <b>mFilterReset</b> textbox for expression to Reset watch execution
     */
    private Text mFilterReset;

    /**
     * Collapsible group that holds the filter fields; its collapsed state is saved as
     * filter:collapsed.
     */
    private FCompoundGroup mFilterGroup;

    /**
     * @param pControl
     * @param pSaved
     * 
     */
    public FStopWatchView(final FControl pControl, final FNode pSaved) {
	super(pControl, pSaved, SWT.DIALOG_TRIM);
	setText("Stopwatch");

	// Only a fresh view records the plugin name and the create action.
	if (pSaved == null) {
	    getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
	    getConfigNode().putProperty("create", "stopwatch_show");
	}

	// The saved filter is applied as the checkbox shows it.
	mShowFilterBool = mBtnScan.getSelection();
	// Also relies on mBtnScan already existing after super. Pushes the filter to the control, so a
	// restored view with filtering enabled matches incoming data at once, and writes
	// filter:enabled back as 1 or 0.
	setFilter();

	forceFocus();
	forceActive();
	mBtnStart.forceFocus();
    }

    /**
     * create view
     */
    @Override
    protected void createContents() {
	// One column with no margins or spacing, so the time label, button row and filter group stack
	// tightly.
	GridLayout tGridLayout = new GridLayout();
	GridData tGridData;

	tGridLayout.numColumns = 1;
	tGridLayout.marginWidth = 0;
	tGridLayout.marginHeight = 0;
	tGridLayout.horizontalSpacing = 0;
	tGridLayout.verticalSpacing = 0;
	tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
	setLayout(tGridLayout);
	setLayoutData(tGridData);

	Composite tPane1 = new Composite(this, SWT.NONE);
	tGridLayout = new GridLayout();
	tGridLayout.numColumns = 1;
	tGridLayout.marginWidth = 0;
	tGridLayout.marginHeight = 0;
	tGridLayout.horizontalSpacing = 0;
	tGridLayout.verticalSpacing = 0;
	tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
	tPane1.setLayout(tGridLayout);
	tPane1.setLayoutData(tGridData);

	// -- setting the label
	mLblTime = new Label(tPane1, SWT.FLAT);
	mLblTime.setAlignment(SWT.CENTER);
	// The control creates its watch before the view, so this shows the current total, formatted.
	mLblTime.setText(((FStopWatchControl) getControl()).getTime());
	mLblTime.setForeground(FColors.WHITE);
	mLblTime.setBackground(FColors.BLACK);
	GridData tData = new GridData(SWT.FILL, SWT.FILL, true, true);
	tData.heightHint = 30;
	tData.widthHint = 220;
	mLblTime.setLayoutData(tData);
	mLblTime.setFont(FFonts.getMonospacedFont(18, SWT.BOLD));

	// buttons
	mPane = new Composite(this, SWT.NONE);
	tGridLayout = new GridLayout();
	// Four columns put Start, Stop, Reset and ScanData on one row.
	tGridLayout.numColumns = 4;
	tGridLayout.marginWidth = 0;
	tGridLayout.marginHeight = 0;
	tGridLayout.horizontalSpacing = 0;
	tGridLayout.verticalSpacing = 0;
	tGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
	mPane.setLayout(tGridLayout);
	mPane.setLayoutData(tGridData);
	mBtnStart = new Button(mPane, SWT.FLAT);
	mBtnStart.setText(" Start ");
	mBtnStop = new Button(mPane, SWT.FLAT);
	mBtnStop.setText("Stop");
	mBtnReset = new Button(mPane, SWT.FLAT);
	mBtnReset.setText("Reset");
	mBtnScan = new Button(mPane, SWT.CHECK);
	mBtnScan.setText("ScanData");
	// Only a stored "1" checks the box; any other value leaves it clear.
	mBtnScan.setSelection(getConfigNode().property("filter:enabled").equals("1") ? true : false);

	mFilterGroup = new FCompoundGroup(this, SWT.NONE);
	mFilterGroup.setText("Filter Settings");

	Composite tPane2 = new Composite(mFilterGroup.getCompositeExpanded(), SWT.BORDER);
	tGridLayout = new GridLayout();
	// Each row has a label in one column and a text field spanning the other two.
	tGridLayout.numColumns = 3;
	tGridData = new GridData(SWT.FILL, SWT.FILL, true, false);
	tPane2.setLayout(tGridLayout);
	tPane2.setLayoutData(tGridData);

	mLbFilterStart = new Label(tPane2, SWT.FLAT);
	mLbFilterStart.setAlignment(SWT.LEFT);
	mLbFilterStart.setText("StartExp.");
	mFilterStart = new Text(tPane2, SWT.BORDER);
	tData = new GridData(SWT.FILL, SWT.TOP, true, false);
	tData.horizontalSpan = 2;
	// Restores the raw saved text, '|' separators included; the control splits it later.
	mFilterStart.setText(getConfigNode().property("filter:start"));
	mFilterStart.setLayoutData(tData);
	// Fires on key release, after the typed character reached the text.
	mFilterStart.addKeyListener(new KeyListener() {
	    @Override
	    public void keyPressed(KeyEvent arg0) {
	    }

	    @Override
	    public void keyReleased(KeyEvent arg0) {
		setFilter();
	    }
	});

	mLbFilterStop = new Label(tPane2, SWT.FLAT);
	mLbFilterStop.setAlignment(SWT.LEFT);
	mLbFilterStop.setText("StopExp.");
	mFilterStop = new Text(tPane2, SWT.BORDER);
	tData = new GridData(SWT.FILL, SWT.TOP, true, false);
	tData.horizontalSpan = 2;
	mFilterStop.setText(getConfigNode().property("filter:stop"));
	mFilterStop.setLayoutData(tData);
	// Like the start field, each key release reapplies the whole filter.
	mFilterStop.addKeyListener(new KeyListener() {
	    @Override
	    public void keyPressed(KeyEvent arg0) {
	    }

	    @Override
	    public void keyReleased(KeyEvent arg0) {
		setFilter();
	    }
	});

	mLbFilterReset = new Label(tPane2, SWT.FLAT);
	mLbFilterReset.setAlignment(SWT.LEFT);
	mLbFilterReset.setText("ResetExp.");
	mFilterReset = new Text(tPane2, SWT.BORDER);
	tData = new GridData(SWT.FILL, SWT.TOP, true, false);
	tData.horizontalSpan = 2;
	mFilterReset.setText(getConfigNode().property("filter:reset"));
	mFilterReset.setLayoutData(tData);
	mFilterReset.addKeyListener(new KeyListener() {
	    @Override
	    public void keyPressed(KeyEvent arg0) {
	    }

	    @Override
	    public void keyReleased(KeyEvent arg0) {
		setFilter();
	    }
	});

	// -- Init pane size to hold all
	mFilterGroup.getCompositeExpanded().pack();
	// Restores the saved collapse state before this view starts listening, so the restore does not
	// write filter:collapsed.
	mFilterGroup.setCollapsed(getConfigNode().property("filter:collapsed").equals("1") ? true : false);
	mFilterGroup.addListener(this);

	SelectionListener tListener = new SelectionListener() {
	    @Override
	    public void widgetDefaultSelected(SelectionEvent pEvent) {
	    }

	    @Override
	    public void widgetSelected(SelectionEvent pEvent) {
		// One listener serves all four buttons and dispatches on the event source.
		if (pEvent.getSource().equals(getBtnStart())) {
		    ((FStopWatchControl) getControl()).start();
		} else if (pEvent.getSource().equals(getBtnStop())) {
		    ((FStopWatchControl) getControl()).stop();
		} else if (pEvent.getSource().equals(getBtnReset())) {
		    ((FStopWatchControl) getControl()).reset();
		} else if (pEvent.getSource().equals(mBtnScan)) {
		    // Checking ScanData expands the filter group and unchecking collapses it; setFilter
		    // then saves the flag and passes it on.
		    mShowFilterBool = mBtnScan.getSelection();
		    mFilterGroup.setCollapsed(mShowFilterBool ? false : true);
		    setFilter();
		}
	    }
	};

	mBtnStart.addSelectionListener(tListener);
	mBtnStop.addSelectionListener(tListener);
	mBtnReset.addSelectionListener(tListener);
	mBtnScan.addSelectionListener(tListener);

	pack();
    }

    /**
     * Runs on every key release in a filter field, on checkbox changes, and once from the
     * constructor. It writes the three texts and the flag (1 or 0) to the config node, then hands
     * the same raw texts to the control. For example, with the box checked and the start text
     * "GO||RUN", filter:enabled becomes 1 and either term then starts the watch.
     */
    private void setFilter() {
	getConfigNode().putProperty("filter:start", mFilterStart.getText());
	getConfigNode().putProperty("filter:stop", mFilterStop.getText());
	getConfigNode().putProperty("filter:reset", mFilterReset.getText());
	if (mShowFilterBool) {
	    getConfigNode().putProperty("filter:enabled", "1");
	} else {
	    getConfigNode().putProperty("filter:enabled", "0");
	}
	((FStopWatchControl) getControl()).setFilter(mFilterStart.getText(), mFilterStop.getText(), mFilterReset.getText(), mShowFilterBool);
    }

    @Override
    public void collapsed(FCompoundGroup pGroup) {
	// Records only the filter group's events; 1 means collapsed and 0 means expanded, matching the
	// read in createContents.
	if (pGroup.equals(mFilterGroup))
	    getConfigNode().putProperty("filter:collapsed", "1");
    }

    @Override
    public void expanded(FCompoundGroup pGroup) {
	if (pGroup.equals(mFilterGroup))
	    getConfigNode().putProperty("filter:collapsed", "0");
    }

    /**
     * asyncExec queues the label change onto the display's UI thread, so callers on other threads
     * can use this. The isDisposed check skips the change if the window closed before the queued
     * run executes.
     */
    public void updateTime(final String pTime) {
	((FSwtApp) FApp.App).getDisplay().asyncExec(new Runnable() {
	    @Override
	    public void run() {
		if (!isDisposed()) {
		    getLblTime().setText(pTime);
		}
	    }
	});
    }

    /**
     * Stops the watch without resetting it, then redraws.
     */
    @Override
    public void clear() {
	((FStopWatchControl) getControl()).resetValues();
	update();
    }

    /**
     * Stops the watch before the superclass handles disposal.
     */
    @Override
    public void widgetDisposed(DisposeEvent pEvent) {
	((FStopWatchControl) getControl()).stop();
	super.widgetDisposed(pEvent);
    }

    // --------------------------------------------------------------------------------------------------
    // ACCESSORS
    // --------------------------------------------------------------------------------------------------

    protected final synchronized Button getBtnStart() {
	// These accessors synchronize on the view; the selection listener compares event sources
	// against them.
	return mBtnStart;
    }

    protected final synchronized Button getBtnStop() {
	return mBtnStop;
    }

    protected final synchronized Button getBtnReset() {
	return mBtnReset;
    }

    protected final synchronized Label getLblTime() {
	return mLblTime;
    }

}
