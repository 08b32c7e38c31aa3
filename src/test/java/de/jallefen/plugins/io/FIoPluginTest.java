/*
 * Checks the I/O view. A $GPIOP sentence sets its check boxes and voltage labels, and ticking an
 * output box reaches a device over a pseudo-terminal serial pair, whose report the view then
 * shows. Updates still queued when the view closes must run without failing. digital and analog
 * read the two widget rows as strings. drainAndClose runs the queued display events first so that
 * no update lands after the close.
 */
package de.jallefen.plugins.io;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.serialport.FLink;
import de.jallefen.serialport.FPtyPair;
import de.jallefen.serialport.serial.FSerialPort;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.device.FDeviceStandIn;

class FIoPluginTest {

    /**
     * JUnit gives each test a fresh folder, which the pseudo-terminal pair uses.
     */
    @TempDir
    Path mFolder;

    private static FView open() throws Exception {
        int tBefore = FViewManager.getManager().getViews().size();
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "I/O");
        // The new view is appended, so it sits at the count taken before the click.
        return FViewManager.getManager().getViews().get(tBefore);
    }

    /**
     * @return the states of the check boxes In 1..4, Out 1..4, Ign., Charg. as 0/1
     */
    private static String digital(FView pView) {
        // Starts from the first check box and reads all its siblings, so every child of that row
        // must be a Button or the cast fails.
        Button tFirst = FTestWorkbench.find(pView, Button.class, b -> (b.getStyle() & SWT.CHECK) != 0);
        return List.of(tFirst.getParent().getChildren()).stream()
                .map(c -> ((Button) c).getSelection() ? "1" : "0").collect(Collectors.joining());
    }

    private static String analog(FView pView) {
        // The first voltage label is found by its " V" suffix, or by "--" while no value has come.
        // Its whole row is joined with "|".
        Label tFirst = FTestWorkbench.find(pView, Label.class, l -> l.getText().endsWith(" V") || l.getText().equals("--"));
        return List.of(tFirst.getParent().getChildren()).stream().map(c -> ((Label) c).getText()).collect(Collectors.joining("|"));
    }

    @Test
    void ioSentencesSetTheFields() throws Exception {
        FView tView = open();
        FLink tDevice = new FLink();
        tDevice.attach(tView.getControl().getDownlinks().get(0));
        tDevice.send("$GPIOP,11000101,0110,1.5,2.25,3.0,4.0,12.5,4.1*44\r\n".getBytes(StandardCharsets.US_ASCII));
        assertTrue(FTestWorkbench.waitFor(() -> analog(tView).equals("1.5 V|2.25 V|3.0 V|4.0 V|12.5 V|4.1 V")));
        // The inputs and the last two boxes follow the first field read from its end: 11000101
        // reversed is 10100011, giving In 1..4 = 1010 and Ign./Charg. = 11. The outputs take 0110
        // as written.
        assertEquals("1010" + "0110" + "11", digital(tView));

        // the short form: no analog 3 and 4, no external power
        tDevice.send("$GPIOP,00001000,,0.5,0.75,3.7\r\n".getBytes(StandardCharsets.US_ASCII));
        // Only three numbers came: the third, 3.7, goes to the last label, and the three missing
        // ones show 0.0.
        assertTrue(FTestWorkbench.waitFor(() -> analog(tView).equals("0.5 V|0.75 V|0.0 V|0.0 V|0.0 V|3.7 V")));
        // 00001000 reversed is 00010000, so only In 4 is set, and the empty outputs field clears
        // all four outputs.
        assertEquals("0001" + "0000" + "00", digital(tView));
        tDevice.detachAll();
        drainAndClose(tView);
    }

    /**
     * Out 2 is IO5: the stand-in sets it and reports its outputs, which the view then shows (Out 4,
     * ticked here only on screen, is cleared by the report).
     */
    @Test
    void clickingAnOutputSetsItOnTheDevice() throws Exception {
        FView tView = open();
        FDeviceStandIn tDevice = new FDeviceStandIn("FOX3-TEST");
        // The try-with-resources closes the pair after the port and device have been stopped in
        // the finally block.
        try (FPtyPair tPty = new FPtyPair(mFolder)) {
            tDevice.startSerial(tPty.getDeviceEnd());
            FSerialPort tPort = new FSerialPort();
            tPort.getSettings().setPortName(tPty.getPortEnd());
            assertTrue(tPort.openPort());
            // The port's uplink feeds the view, so ticks in the view go out over the port and
            // reports come back the same way.
            tPort.getUpLink().attach(tView.getControl().getDownlinks().get(0));
            try {
                // In this row, In 1..4 take indexes 0..3 and Out 1..4 take 4..7. Index 5 is Out 2
                // and index 7 is Out 4.
                Control[] tBoxes = FTestWorkbench.find(tView, Button.class, b -> "Out 2".equals(b.getToolTipText())).getParent().getChildren();
                ((Button) tBoxes[7]).setSelection(true);
                ((Button) tBoxes[5]).setSelection(true);
                // setSelection fires no event, so only Out 2 is sent, through this explicit
                // Selection. Out 4 stays ticked on screen alone.
                tBoxes[5].notifyListeners(SWT.Selection, new Event());
                assertTrue(FTestWorkbench.waitFor(() -> digital(tView).equals("0000" + "0100" + "00")), digital(tView));
            } finally {
                // Runs even when the wait fails, so the port and the device's serial end are never
                // left open.
                tPort.closePort();
                tDevice.stop();
            }
        }
        drainAndClose(tView);
    }

    /**
     * A reply whose updates are still queued when the window closes: they run without touching
     * the closed window's fields.
     */
    @Test
    void updatesQueuedAtCloseAreDropped() throws Exception {
        FView tView = open();
        FLink tDevice = new FLink();
        tDevice.attach(tView.getControl().getDownlinks().get(0));
        tDevice.send("$GPIOP,11000101,0110,1.5,2.25,3.0,4.0,12.5,4.1*44\r\n".getBytes(StandardCharsets.US_ASCII));
        Display tDisplay = tView.getDisplay();
        // Closing before the sentence's updates are handled leaves them on the display queue. The
        // loop below runs them against the disposed widgets.
        tView.close();
        tDevice.detachAll();
        assertDoesNotThrow(() -> {
            while (tDisplay.readAndDispatch()) {
                // the updates the view posted
            }
        });
    }

    /**
     * Runs the view's updates still queued, then closes it.
     */
    private static void drainAndClose(FView pView) {
        // readAndDispatch returns false once the queue is empty, which ends the loop.
        while (pView.getDisplay().readAndDispatch()) {
            // the updates the view posted
        }
        pView.close();
    }
}
