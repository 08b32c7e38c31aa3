/*
 * Drives the shared test workbench through its menus and SWT events to check three parts of the
 * window: the connection view in the work area, the handle highlight in its desk map across a
 * zoom, and the error notification dialog that logged errors open. Each test gets the workbench
 * from FTestWorkbench.get() and toggles a view by clicking the same menu entry twice. Where the
 * result only appears after a paint or a log line has been handled, the test waits with
 * FTestWorkbench.waitFor. Views a test opens are closed again within that test, so the next one
 * starts from the same window.
 */
package de.jallefen.project.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.project.workbench.app.FWorkbench2;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class FWorkbenchPartsTest {

    @Test
    void theConnectionViewShowsAndHidesInTheWorkArea() throws Exception {
        FWorkbench2 tWorkbench = FTestWorkbench.get();
        // The menu entry toggles the view: this click shows it, and the same click at the end of
        // the test hides it again.
        FTestWorkbench.clickMenu(tWorkbench.getShell(), "Connection view");
        assertTrue(FConnectionManager.getInstance().isVisible());
        // The view is found by type among the work area's children, and get() throws if the click
        // added none, which fails the test.
        FConnectionView tView = (FConnectionView) Arrays.stream(tWorkbench.getWorkArea().getChildren()).filter(c -> c instanceof FConnectionView).findFirst().get();
        assertTrue(tView.isVisible());
        // the desk map fills the view, which fills most of the work area
        assertEquals(tView.getSize(), tView.getCanvas().getSize());
        // For example, with a 1000 by 800 work area the view must be wider than 500 and taller
        // than 400.
        assertTrue(tView.getSize().x > tWorkbench.getWorkArea().getSize().x / 2 && tView.getSize().y > tWorkbench.getWorkArea().getSize().y / 2);
        FTestWorkbench.clickMenu(tWorkbench.getShell(), "Connection view");
        assertFalse(FConnectionManager.getInstance().isVisible());
    }

    /**
     * The mouse rests on a view's left handle in the desk map, then '+' zooms in: the view drawn at
     * the old scale is gone, so no handle is under the mouse any more.
     */
    @Test
    void zoomingDropsTheHighlightOfTheOldScale() throws Exception {
        FWorkbench2 tWorkbench = FTestWorkbench.get();
        FTestWorkbench.clickMenu(tWorkbench.getShell(), "Stopwatch");
        // The view the menu click just opened is the last one the view manager holds.
        FView tStopwatch = FViewManager.getManager().getViews().get(FViewManager.getManager().getViews().size() - 1);
        Rectangle tDesk = Display.getDefault().getPrimaryMonitor().getClientArea();
        // Moving the stopwatch to the middle of the monitor's client area keeps its box well
        // inside the desk that the map draws.
        tStopwatch.setLocation(tDesk.width / 2, tDesk.height / 2);
        FTestWorkbench.clickMenu(tWorkbench.getShell(), "Connection view");
        try {
            FConnectionView tView = (FConnectionView) Arrays.stream(tWorkbench.getWorkArea().getChildren()).filter(c -> c instanceof FConnectionView).findFirst().get();
            Canvas tCanvas = tView.getCanvas();
            int[] tPaints = new int[1];
            // Counting paints shows when the canvas has drawn at least once, so the map exists
            // before the mouse is placed on it.
            tCanvas.addPaintListener(e -> tPaints[0]++);
            tCanvas.redraw();
            assertTrue(FTestWorkbench.waitFor(() -> tPaints[0] > 0));
            // the preview at the zoomed-out scale: the desk at half the canvas
            double tScale = Math.min(tCanvas.getClientArea().width / (tDesk.width * 2d), tCanvas.getClientArea().height / (tDesk.height * 2d));
            Rectangle tBox = tStopwatch.getBounds();
            // Aims one pixel right of the view's left edge at half its height, scaled into canvas
            // coordinates and then turned into display coordinates. With scale 0.25 and a 200x100
            // box at (800, 600): x = 200 + 1 = 201 and y = 150 + 25/2 + 1 = 163.
            Display.getDefault().setCursorLocation(tCanvas.toDisplay((int) (tBox.x * tScale) + 1, (int) (tBox.y * tScale) + (int) (tBox.height * tScale) / 2 + 1));
            // The canvas listeners are told of the move directly, rather than waiting for the
            // system to report the new cursor location.
            tCanvas.notifyListeners(SWT.MouseMove, new Event());
            // A cursor set on the canvas is how the highlighted handle shows.
            assertNotNull(tCanvas.getCursor());
            Event tPlus = new Event();
            tPlus.character = '+';
            // The zoom key is sent as a KeyUp event with only its character set.
            tCanvas.notifyListeners(SWT.KeyUp, tPlus);

            assertNull(tCanvas.getCursor());
        } finally {
            // Closing both in finally removes the connection view and the stopwatch even when an
            // assertion fails, so later tests do not see them.
            FTestWorkbench.clickMenu(tWorkbench.getShell(), "Connection view");
            tStopwatch.close();
        }
    }

    /**
     * Returns the error dialogs open right now, meaning visible shells whose data is an
     * FErrorNotificationDialog; the array is empty when none is open.
     */
    private static Shell[] errorDialogs() {
        return Arrays.stream(Display.getDefault().getShells())
                .filter(s -> s.isVisible() && s.getData() instanceof FErrorNotificationDialog).toArray(Shell[]::new);
    }

    @Test
    void anErrorLineOpensTheErrorDialogAndLaterOnesAreAdded() throws Exception {
        FTestWorkbench.get();
        // Both lines are logged before the event loop runs again, so the single dialog must end up
        // holding both of them.
        FLoggerFactory.getLogger(FWorkbenchPartsTest.class).error("first failure");
        FLoggerFactory.getLogger(FWorkbenchPartsTest.class).error("second failure");

        // Waits until exactly one dialog is open and its text already holds the later line; the
        // assertion fails if waitFor reports false.
        assertTrue(FTestWorkbench.waitFor(() -> errorDialogs().length == 1
                && FTestWorkbench.find(errorDialogs()[0], StyledText.class, t -> true).getText().contains("second failure")));
        String tText = FTestWorkbench.find(errorDialogs()[0], StyledText.class, t -> true).getText();
        assertTrue(tText.contains("first failure"), tText);
        errorDialogs()[0].close();
        // No visible error dialog may remain after the close, so later tests count from zero.
        assertEquals(0, errorDialogs().length);
    }

    @Test
    void theErrorDialogOpensOnAShellWithoutAMessage() throws Exception {
        // The dialog is built on the workbench shell with no message at all, so opening it must
        // not depend on one.
        FErrorNotificationDialog tDialog = new FErrorNotificationDialog(FTestWorkbench.get().getShell());
        // Without this, JFace's open() would block in the dialog's own event loop and the test
        // would never continue.
        tDialog.setBlockOnOpen(false);
        tDialog.open();
        // A message added after opening must appear in the text widget that already exists, and it
        // is then that widget's only text.
        tDialog.addMessage("added later");

        assertEquals("added later", FTestWorkbench.find(tDialog.getShell(), StyledText.class, t -> true).getText());
        tDialog.close();
    }
}
