/*
 * Stopwatch control that owns an FBigStopWatch and a single view. It receives the watch's events
 * through ITimerEvent and passes each formatted time to the view. A downlink parser tests incoming
 * strings against start, stop and reset term lists, which the view sets through setFilter.
 */
package de.jallefen.plugins.stopwatch;

import de.jallefen.serialport.FLink;
import de.jallefen.serialport.FParserSeparator;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.project.workbench.util.FBigStopWatch;
import de.jallefen.util.ITimerEvent;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.swt.graphics.Rectangle;

public class FStopWatchControl extends FSingleViewControl implements ITimerEvent {

    private FBigStopWatch mWatch;

    private FLink mDownLink;

    private String[] mStartFilter = new String[0];
    private String[] mStopFilter = new String[0];
    private String[] mResetFilter = new String[0];

    private boolean mFilterON = false;

    private final FStopWatchPlugin mPlugin;

    public FStopWatchControl(final FPlugin pPlugin, final FNode pNode) {
	super(pPlugin, pNode);

	// Must run before the view is built, because the view reads getTime while building its label,
	// and getTime needs mWatch.
	initialize();

	mPlugin = (FStopWatchPlugin) pPlugin;
	setView(new FStopWatchView(this, pNode));

	FView tView = getView();
	// Appends the plugin's counter to the caption and then increments it, so the first view gets
	// suffix 1, the next one 2, and so on.
	tView.setCaption(tView.getCaption() + " " + mPlugin.getViewCounter());
	Rectangle tBounds = getView().getBounds();
	mPlugin.setViewCounter(mPlugin.getViewCounter() + 1);

	// A fresh view is placed by the view manager; a restored view keeps the x and y its bounds
	// hold after construction.
	if (pNode == null) {
	    FViewManager.getManager().addView(tView);
	} else {
	    FViewManager.getManager().addView(getView(), tBounds.x, tBounds.y);
	}
	mWatch.setPeriod(50);
    }

    private void initialize() {
	mWatch = new FBigStopWatch(this);

	mDownLink = new FLink(new FParserSeparator() {
	    @Override
	    public void useString(String pString) {
		// Nothing happens unless filtering is on. Terms are plain substrings, tested reset first,
		// then start, then stop, and every matching term fires its action. A line holding both a
		// start term and a stop term therefore starts and then stops the watch.
		if (mFilterON) {
		    for (String pS : mResetFilter) {
			if (pString.contains(pS)) {
			    reset();
			}
		    }
		    for (String pS : mStartFilter) {
			if (pString.contains(pS)) {
			    start();
			}
		    }
		    for (String pS : mStopFilter) {
			if (pString.contains(pS)) {
			    stop();
			}
		    }
		}
	    }
	});
	addDownlink(mDownLink);
    }

    public void setFilter(String pStartFilter, String pStopFilter, String pResetFilter, boolean pFilterON) {
	mFilterON = pFilterON;

	// None of the arguments may be null. A blank argument clears its list. Otherwise
	// StringTokenizer treats each '|' as a separator, so "GO || RUN" gives GO and RUN, and empty
	// pieces between bars are skipped. A piece made only of spaces, as in "a | | b", trims to an
	// empty term, and contains() matches that term in every string.
	if (pStartFilter.trim().isEmpty()) {
	    mStartFilter = new String[0];
	} else {
	    Vector<String> tVec = new Vector<String>();
	    StringTokenizer tTokenizer = new StringTokenizer(pStartFilter, "||");
	    while (tTokenizer.hasMoreTokens()) {
		tVec.add(tTokenizer.nextToken().trim());
	    }
	    tVec.trimToSize();
	    // A new array, so no term of a longer earlier filter is left behind.
	    mStartFilter = tVec.toArray(new String[0]);
	}

	if (pStopFilter.trim().isEmpty()) {
	    mStopFilter = new String[0];
	} else {
	    Vector<String> tVec = new Vector<String>();
	    StringTokenizer tTokenizer = new StringTokenizer(pStopFilter, "||");
	    while (tTokenizer.hasMoreTokens()) {
		tVec.add(tTokenizer.nextToken().trim());
	    }
	    tVec.trimToSize();
	    mStopFilter = tVec.toArray(new String[0]);
	}

	if (pResetFilter.trim().isEmpty()) {
	    mResetFilter = new String[0];
	} else {
	    Vector<String> tVec = new Vector<String>();
	    StringTokenizer tTokenizer = new StringTokenizer(pResetFilter, "||");
	    while (tTokenizer.hasMoreTokens()) {
		tVec.add(tTokenizer.nextToken().trim());
	    }
	    tVec.trimToSize();
	    mResetFilter = tVec.toArray(new String[0]);
	}
    }

    public void start() {
	mWatch.start();
    }

    public void stop() {
	mWatch.stop();
    }

    public void reset() {
	mWatch.reset();
    }

    /**
     * A reset shows zero formatted by the watch. The other callbacks show the time they receive,
     * and the view applies it on the UI thread.
     */
    @Override
    public void resetted() {
	((FStopWatchView) getView()).updateTime(mWatch.format(0));
    }

    @Override
    public void started(long pTime) {
	((FStopWatchView) getView()).updateTime(mWatch.format(pTime));
    }

    @Override
    public void stopped(long pTime) {
	((FStopWatchView) getView()).updateTime(mWatch.format(pTime));
    }

    @Override
    public void tick(long pTime) {
	((FStopWatchView) getView()).updateTime(mWatch.format(pTime));
    }

    /**
     * Formats the watch's total; the view uses it as the label's initial text.
     */
    public String getTime() {
	return mWatch.format(mWatch.getTotalTime());
    }

    /**
     * Only stops the watch and does not call reset.
     */
    public void resetValues() {
	mWatch.stop();
    }
}
