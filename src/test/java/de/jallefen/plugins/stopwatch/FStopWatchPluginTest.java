/*
 * Exercises the Stopwatch view. Its buttons start, stop and reset the time label, and lines sent
 * to the view's control start, stop and reset the watch through filters typed into its text
 * fields. A view restored from a saved configuration node must apply its stored filter too. Each
 * test opens its view from the menu and closes it at the end. The time label is found by the shape
 * of its text and the buttons by their labels.
 */
package de.jallefen.plugins.stopwatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPluginManager;
import de.jallefen.serialport.FLink;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.nio.charset.StandardCharsets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class FStopWatchPluginTest {

    /**
     * The label text after a reset; tests compare against it to tell whether the watch has moved.
     */
    private static final String ZERO = "00:00:00:00.000";

    private FView openFromMenu() throws Exception {
        int tBefore = FViewManager.getManager().getViews().size();
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "Stopwatch");
        // The click must add exactly one view, and that view sits at the old count's index.
        assertEquals(tBefore + 1, FViewManager.getManager().getViews().size());
        return FViewManager.getManager().getViews().get(tBefore);
    }

    private static Label time(FView pView) {
        // Matches any text that starts with two digits and a colon, so the label is found whatever
        // time it shows.
        return FTestWorkbench.find(pView, Label.class, l -> l.getText().matches("\\d\\d:.*"));
    }

    private static void click(FView pView, String pText) {
        Button tButton = FTestWorkbench.find(pView, Button.class, b -> b.getText().trim().equals(pText));
        // notifyListeners does not change a check button's state, so the state is toggled by hand
        // first, as a real click would toggle it.
        if ((tButton.getStyle() & SWT.CHECK) != 0) {
            tButton.setSelection(!tButton.getSelection());
        }
        tButton.notifyListeners(SWT.Selection, new Event());
    }

    private static void send(FView pView, String pLine) throws Exception {
        FLink tDevice = new FLink();
        // A new FLink is attached to the control's first downlink for each line and detached
        // afterwards. The line is sent as ASCII and ends with CR LF.
        tDevice.attach(pView.getControl().getDownlinks().get(0));
        tDevice.send((pLine + "\r\n").getBytes(StandardCharsets.US_ASCII));
        tDevice.detachAll();
    }

    private static void pump() {
        // Waits about 300 ms through FTestWorkbench.waitFor, which the other checks also use while
        // the view updates; the return value is ignored.
        long tEnd = System.currentTimeMillis() + 300;
        FTestWorkbench.waitFor(() -> System.currentTimeMillis() > tEnd);
    }

    @Test
    void startStopAndResetWithTheButtons() throws Exception {
        FView tView = openFromMenu();
        assertEquals(ZERO, time(tView).getText());

        click(tView, "Start");
        assertTrue(FTestWorkbench.waitFor(() -> !time(tView).getText().equals(ZERO)));
        click(tView, "Stop");
        // Two readings taken one pump apart must match, which shows the watch has stopped; the
        // first pump gives the stop time to take effect.
        pump();
        String tStopped = time(tView).getText();
        pump();
        assertEquals(tStopped, time(tView).getText());

        click(tView, "Reset");
        assertTrue(FTestWorkbench.waitFor(() -> time(tView).getText().equals(ZERO)));
        tView.close();
    }

    /**
     * The filter is typed into its fields: the text the control matches is the whole text, last
     * key included.
     */
    @Test
    void scannedLinesDriveTheWatch() throws Exception {
        FView tView = openFromMenu();
        // ScanData is a check button; this click turns scanning on, and the later click turns it
        // off again.
        click(tView, "ScanData");
        String[] tFilters = { "go", "halt", "zero" };
        for (int i = 0; i < 3; i++) {
            // Each round takes the first empty field, so the three filters go into the first three
            // empty fields in the order they are found.
            Text tField = FTestWorkbench.find(tView, Text.class, t -> t.getText().isEmpty());
            tField.notifyListeners(SWT.KeyDown, new Event());
            tField.setText(tFilters[i]);
            tField.notifyListeners(SWT.KeyUp, new Event());
        }
        // Typing the filters has switched filtering on in the view's configuration node.
        assertEquals("1", tView.getConfigNode().property("filter:enabled"));

        // The line only contains "go" and still starts the watch.
        send(tView, "$ go now");
        assertTrue(FTestWorkbench.waitFor(() -> !time(tView).getText().equals(ZERO)));
        send(tView, "halt");
        send(tView, "zero");
        assertTrue(FTestWorkbench.waitFor(() -> time(tView).getText().equals(ZERO)));

        // With scanning off, a matching line must leave the watch at zero.
        click(tView, "ScanData");
        send(tView, "go");
        pump();
        assertEquals(ZERO, time(tView).getText());
        tView.close();
    }

    /**
     * A filter cut down to fewer terms matches by those alone, and the lists after it still act.
     */
    @Test
    void aShortenedFilterKeepsNoOldTerms() throws Exception {
        FView tView = openFromMenu();
        click(tView, "ScanData");
        Text tStart = FTestWorkbench.find(tView, Text.class, t -> t.getText().isEmpty());
        // The start field gets two terms first and is then cut down to "go"; the stop field must
        // still stop the watch afterwards.
        for (String tFilter : new String[] { "go || run", "go" }) {
            tStart.notifyListeners(SWT.KeyDown, new Event());
            tStart.setText(tFilter);
            tStart.notifyListeners(SWT.KeyUp, new Event());
        }
        Text tStop = FTestWorkbench.find(tView, Text.class, t -> t.getText().isEmpty());
        tStop.setText("halt");
        tStop.notifyListeners(SWT.KeyUp, new Event());

        send(tView, "go");
        assertTrue(FTestWorkbench.waitFor(() -> !time(tView).getText().equals(ZERO)));
        send(tView, "halt");
        pump();
        String tStopped = time(tView).getText();
        pump();
        assertEquals(tStopped, time(tView).getText());
        tView.close();
    }

    @Test
    void aRestoredViewAppliesItsSavedFilter() throws Exception {
        // Makes sure the workbench exists before a view is loaded without the menu.
        FTestWorkbench.get();
        // Carries the same properties the filter tests leave in a view's node: plugin name,
        // filtering enabled and a start filter.
        FNode tSaved = new FNode("90");
        tSaved.putProperty("plugin", "stopwatch");
        tSaved.putProperty("filter:enabled", "1");
        tSaved.putProperty("filter:start", "go");
        FView tView = FPluginManager.getManager().getPlugin("stopwatch").loadView(tSaved);

        send(tView, "go");
        assertTrue(FTestWorkbench.waitFor(() -> !time(tView).getText().equals(ZERO)));
        tView.close();
    }
}
