/*
 * Opens the device console from the workbench menu and checks what its panes show. Lines come from
 * an FDeviceConnection typing on the view's down link and from an FLink sending on its first up
 * link. The tests cover hex mode, stop and clear, simple and regular expression filters, the
 * character limit, ANSI colours, and panes saved to and loaded back from a config node. Helpers
 * find each pane as an FSimpleConsolePane child of the view's SashForm, with its output as the
 * read-only StyledText inside it. Buttons are found by tool tip and driven by firing SWT events by
 * hand, so no real user input is needed.
 */
package de.jallefen.plugins.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.app.FApp;
import de.jallefen.app.FAppDb;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FDeviceConnection;
import de.jallefen.plugins.FPluginManager;
import de.jallefen.plugins.console.settings.FConsoleColors;
import de.jallefen.serialport.FLink;
import de.jallefen.view.FViewManager;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The device console as the Views menu opens it, fed by the device stand-in on its down link and
 * by a link on its up link that stands for a view sending to the device.
 */
class FConsolePluginTest {

    @TempDir
    Path mFolder;

    /**
     * Returns the view at the index equal to the view count taken before the menu click.
     */
    private static FConsoleView open() throws Exception {
        int tBefore = FViewManager.getManager().getViews().size();
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "Device console");
        return (FConsoleView) FViewManager.getManager().getViews().get(tBefore);
    }

    /**
     * Keeps only the FSimpleConsolePane children of the first SashForm in the view, in their child
     * order. Any other children of the sash are skipped.
     */
    private static List<FSimpleConsolePane> panes(FConsoleView pView) {
        return Arrays.stream(FTestWorkbench.find(pView, SashForm.class, s -> true).getChildren())
                .filter(c -> c instanceof FSimpleConsolePane).map(c -> (FSimpleConsolePane) c).toList();
    }

    private static StyledText output(FSimpleConsolePane pPane) {
        // The first read-only StyledText in the pane is taken as its output.
        return FTestWorkbench.find(pPane, StyledText.class, t -> (t.getStyle() & SWT.READ_ONLY) != 0);
    }

    /** The pane's text with "\n" line ends. */
    private static String text(StyledText pText) {
        // StyledText joins lines with its own delimiter, which may be \r\n. Replacing it lets the
        // assertions split and compare on \n alone.
        return pText.getText().replace("\r\n", "\n");
    }

    private static Button button(FSimpleConsolePane pPane, String pToolTip) {
        // Searches only the pane's icon bar and returns the first button whose tool tip equals the
        // given text.
        return FTestWorkbench.find(pPane.mIconBar, Button.class, b -> pToolTip.equals(b.getToolTipText()));
    }

    private static void toggle(FSimpleConsolePane pPane, String pToolTip, boolean pOn) {
        // Setting the selection by code fires no SWT.Selection, so the event is sent by hand
        // afterwards to make the pane act on the new state.
        button(pPane, pToolTip).setSelection(pOn);
        button(pPane, pToolTip).notifyListeners(SWT.Selection, new Event());
    }

    private static void type(FSimpleConsolePane pPane, String pText) {
        // Wraps the text change in KeyDown and KeyUp events, as a typed key would. Later
        // assertions rely on the filter being in force and its buttons switched on once this
        // returns.
        pPane.mFilterText.notifyListeners(SWT.KeyDown, new Event());
        pPane.mFilterText.setText(pText);
        pPane.mFilterText.notifyListeners(SWT.KeyUp, new Event());
    }

    private static FLink sender(FConsoleView pView) {
        // Data sent on the returned link reaches the console through its first up link, the
        // direction of lines going to the device.
        FLink tSender = new FLink();
        tSender.attach(pView.getControl().getUplinks().get(0));
        return tSender;
    }

    private static void send(FLink pSender, String pLine) throws Exception {
        // Appends \r\n so that each string arrives as one complete line. The strings here are
        // plain ASCII, so the platform charset used by getBytes does not change them.
        pSender.send((pLine + "\r\n").getBytes());
    }

    @Test
    void theDevicesLinesAndTheLinesSentToItShowInTheirColours() throws Exception {
        FConsoleView tView = open();
        assertTrue(tView.getText().matches("Device console \\d+"));
        try (FDeviceConnection tDevice = new FDeviceConnection(tView.getControl().getDownlinks().get(0))) {
            StyledText tText = output(panes(tView).get(0));
            // Per the assertions below, the device answers a Cnf.get with the request echoed in
            // $<...>, the value, $SUCCESS and $<end>. Waiting for $<end> therefore waits for the
            // whole answer.
            send(sender(tView), "$PFAL,Cnf.get,GPRS.APN");
            assertTrue(FTestWorkbench.waitFor(() -> text(tText).contains("$<end>")), tText.getText());
            tDevice.getDevice().typeLine("$GPEVENT,ignition on");
            assertTrue(FTestWorkbench.waitFor(() -> tText.getText().contains("$GPEVENT,ignition on")), tText.getText());
            // the line sent may show before, within or after the device's answer to it
            List<String> tLines = Arrays.asList(text(tText).split("\n"));
            // The set ignores where the sent line fell. The filtered list that follows checks the
            // order of the device's own lines, and that the event comes after the answer.
            assertEquals(Set.of("$PFAL,Cnf.get,GPRS.APN", "$<Cnf.get,GPRS.APN>", "$GPRS.APN=internet", "$SUCCESS", "$<end>",
                    "$GPEVENT,ignition on"), Set.copyOf(tLines));
            assertEquals(List.of("$<Cnf.get,GPRS.APN>", "$GPRS.APN=internet", "$SUCCESS", "$<end>", "$GPEVENT,ignition on"),
                    tLines.stream().filter(l -> !l.startsWith("$PFAL")).toList());
            // Each style is read at the first character of its line: outgoing PFAL lines are
            // OUTGOING_PFAL and bold, $GPEVENT lines the EVENT colour.
            assertEquals(FConsoleColors.OUTGOING_PFAL, tText.getStyleRangeAtOffset(tText.getText().indexOf("$PFAL")).foreground);
            assertEquals(SWT.BOLD, tText.getStyleRangeAtOffset(tText.getText().indexOf("$PFAL")).fontStyle);
            assertEquals(FConsoleColors.EVENT, tText.getStyleRangeAtOffset(tText.getText().indexOf("$GPEVENT")).foreground);
        } finally {
            tView.close();
        }
    }

    /**
     * With the settings a new user starts with, hex mode shows the bytes without an error.
     */
    @Test
    void hexModeStopPlayAndClear() throws Exception {
        // The workbench must exist before FApp.AppDb is used.
        FTestWorkbench.get();
        String tHome = System.getProperty("user.home");
        // user.home points at the empty temp folder only while a new FAppDb is built, so that
        // instance reads the default settings. Its appearance node then replaces the app's own,
        // and the real home is put back at once.
        System.setProperty("user.home", mFolder.toString());
        FApp.AppDb.getSettings().putNode(new FAppDb().getSettings().node("appearance"));
        System.setProperty("user.home", tHome);
        List<String> tErrors = new CopyOnWriteArrayList<>();
        // Every log message is collected with its level, so the test can check that no ERROR was
        // logged while hex output ran.
        FLoggerFactory.setOutput((pLevel, pMessage, pThread) -> tErrors.add(pLevel + " " + pMessage));
        FConsoleView tView = open();
        FSimpleConsolePane tPane = panes(tView).get(0);
        StyledText tText = output(tPane);
        try (FDeviceConnection tDevice = new FDeviceConnection(tView.getControl().getDownlinks().get(0))) {
            // The binary button reacts to MouseDown, not Selection. In binary mode the filter
            // check box is disabled.
            button(tPane, "Change to binary").notifyListeners(SWT.MouseDown, new Event());
            assertFalse(tPane.mFilterEnable.isEnabled());
            tDevice.getDevice().typeLine("AB");
            // Typing "AB" sends 41 42 and then CR LF as 0D 0A. The hex comes first, each byte
            // followed by a space, then the printable form with a dot for CR and for LF.
            assertTrue(FTestWorkbench.waitFor(() -> tText.getText().startsWith("41 42 0D 0A ")), tText.getText());
            assertTrue(tText.getText().endsWith("AB.."));
            assertTrue(tErrors.stream().noneMatch(e -> e.startsWith("ERROR")), tErrors.toString());

            // While Stop is on, the control still receives data, as getIncommingData shows, but
            // the pane prints none of it. Once Stop is off only EF (45 46) appears, and CD (43 44)
            // never does.
            toggle(tPane, "Stop", true);
            tDevice.getDevice().typeLine("CD");
            FConsoleControl tControl = (FConsoleControl) tView.getControl();
            assertTrue(FTestWorkbench.waitFor(() -> "CD\r\n".equals(tControl.getIncommingData())));
            toggle(tPane, "Stop", false);
            tDevice.getDevice().typeLine("EF");
            assertTrue(FTestWorkbench.waitFor(() -> tText.getText().contains("45 46")), tText.getText());
            assertFalse(tText.getText().contains("43 44"));

            // Clear Console listens for Selection, unlike the binary and maximize buttons, which
            // take MouseDown.
            button(tPane, "Clear Console").notifyListeners(SWT.Selection, new Event());
            assertEquals("", tText.getText());
        } finally {
            tView.close();
            // Puts back the workbench's log appender and drops the appearance node added above, so
            // later tests see the app's own settings.
            FLoggerFactory.setOutput(FTestWorkbench.get().getOutputAppender());
            FApp.AppDb.getSettings().removeNode("appearance");
        }
    }

    @Test
    void simpleAndRegularExpressionFiltersOnBothDirections() throws Exception {
        FConsoleView tView = open();
        FSimpleConsolePane tPane = panes(tView).get(0);
        StyledText tText = output(tPane);
        try (FDeviceConnection tDevice = new FDeviceConnection(tView.getControl().getDownlinks().get(0))) {
            FLink tSender = sender(tView);
            // Typing a term switches on both the incoming and the outgoing filter.
            type(tPane, "IO5");
            assertTrue(tPane.mFilterEnable.getSelection() && tPane.mOutFilterEnable.getSelection());
            tDevice.getDevice().typeLine("$GPSTATE,1");
            send(tSender, "$PFAL,IO6.set=high");
            send(tSender, "$PFAL,IO5.set=high");
            // With the simple filter IO5, the device's $GPSTATE,1 and the IO6 line sent are
            // hidden. Only the IO5 line sent and the device's echo $<IO5.set=high> remain.
            assertTrue(FTestWorkbench.waitFor(() -> tText.getText().contains("$<IO5.set=high>")), tText.getText());
            assertEquals(Set.of("$PFAL,IO5.set=high", "$<IO5.set=high>"), Set.of(text(tText).split("\n")));

            tPane.setFilterType(IConsole.FILTER_REGEXP);
            // The pattern passes $GPSTATE followed by a digit, and the IO7 set to low. $GPSTATE,x,
            // the IO7 high line and any $<...> echo fail it, so the pane ends with four lines: the
            // two from before, $PFAL,IO7.set=low and $GPSTATE,2.
            type(tPane, "^\\$GPSTATE,\\d|^\\$PFAL,IO7\\.set=low");
            tDevice.getDevice().typeLine("$GPSTATE,x");
            send(tSender, "$PFAL,IO7.set=high");
            send(tSender, "$PFAL,IO7.set=low");
            tDevice.getDevice().typeLine("$GPSTATE,2");
            assertTrue(FTestWorkbench.waitFor(() -> tText.getText().contains("$GPSTATE,2")), tText.getText());
            assertTrue(text(tText).endsWith("\n$PFAL,IO7.set=low\n$GPSTATE,2"), tText.getText());
            assertEquals(4, text(tText).split("\n").length, tText.getText());

            // With only the incoming filter turned off, $GPSTATE,x now shows.
            toggle(tPane, "Filter incoming", false);
            tDevice.getDevice().typeLine("$GPSTATE,x");
            assertTrue(FTestWorkbench.waitFor(() -> tText.getText().contains("$GPSTATE,x")), tText.getText());
        } finally {
            tView.close();
        }
    }

    /**
     * An outgoing filter cut down to fewer terms filters by those alone and the next pane still gets
     * each line; each key in the field leaves the filter buttons' former images disposed.
     */
    @Test
    void aShortenedFilterKeepsNoOldTermsAndNoOldImages() throws Exception {
        FConsoleView tView = open();
        // The first tool bar item adds a second pane, which gets no filter term.
        FTestWorkbench.find(tView, ToolBar.class, b -> true).getItem(0).notifyListeners(SWT.Selection, new Event());
        FSimpleConsolePane tPane = panes(tView).get(0);
        StyledText tOther = output(panes(tView).get(1));
        try {
            // No device is attached here, so the panes hold only the lines sent, with no answers.
            FLink tSender = sender(tView);
            // The filter button's image from before typing must be disposed once a key in the
            // field has replaced it.
            Image tImage = tPane.mFilterEnable.getImage();
            type(tPane, "IO5|IO6|IO7");
            assertTrue(tImage.isDisposed());
            send(tSender, "$PFAL,IO7.set=high");
            assertTrue(FTestWorkbench.waitFor(() -> tOther.getText().contains("IO7")), tOther.getText());
            // Narrowed from three terms to IO5, so the first pane hides the IO6 line sent next but
            // keeps the IO7 line that passed the old filter. The second pane shows all three lines
            // in the order sent.
            type(tPane, "IO5");
            send(tSender, "$PFAL,IO6.set=high");
            send(tSender, "$PFAL,IO5.set=high");
            assertTrue(FTestWorkbench.waitFor(() -> tOther.getText().contains("IO5")), tOther.getText());
            assertEquals("$PFAL,IO7.set=high\n$PFAL,IO6.set=high\n$PFAL,IO5.set=high", text(tOther));
            assertEquals("$PFAL,IO7.set=high\n$PFAL,IO5.set=high", text(output(tPane)));
        } finally {
            tView.close();
        }
    }

    /**
     * Text without line breaks past the character limit: the console keeps its newest characters.
     */
    @Test
    void aSingleLinePastTheLimitKeepsItsNewestCharacters() throws Exception {
        FConsoleView tView = open();
        StyledText tText = output(panes(tView).get(0));
        try {
            // A bare FLink on the down link sends raw bytes with no line ends, in the device's
            // direction.
            FLink tDevice = new FLink();
            tDevice.attach(tView.getControl().getDownlinks().get(0));
            String tChunk = "x".repeat(2000);
            // MAX_CHARS / 2000 + 2 chunks of 2000 characters pass the limit. For example, a limit
            // of 10000 would give 7 chunks, 14000 characters.
            for (int i = 0; i < FConsoleView.MAX_CHARS / tChunk.length() + 2; i++) {
                tDevice.send(tChunk.getBytes());
            }
            // The last chunk has the same length and starts with "end", so its arrival shows that
            // all the chunks before it were handled.
            tDevice.send(("end" + tChunk.substring(3)).getBytes());
            assertTrue(FTestWorkbench.waitFor(() -> tText.getText().contains("end")));
            // the limit is checked before each text is added, so the last text may stand past it
            assertEquals(FConsoleView.MAX_CHARS + tChunk.length(), tText.getCharCount());
        } finally {
            tView.close();
        }
    }

    /**
     * A line that starts with an ANSI colour code shows in that colour, without the code.
     */
    @Test
    void aLineStartingWithAnAnsiColourShowsColoured() throws Exception {
        FConsoleView tView = open();
        StyledText tText = output(panes(tView).get(0));
        try (FDeviceConnection tDevice = new FDeviceConnection(tView.getControl().getDownlinks().get(0))) {
            // Both escape sequences are stripped from the shown text. Only the colour at offset 0,
            // set by the leading ESC[31m, is checked against the system red.
            tDevice.getDevice().typeLine("\u001b[31mred alert\u001b[32m green");
            assertTrue(FTestWorkbench.waitFor(() -> tText.getText().contains("green")), tText.getText());
            assertEquals("red alert green", tText.getText());
            assertEquals(tView.getDisplay().getSystemColor(SWT.COLOR_RED), tText.getStyleRangeAtOffset(0).foreground);
        } finally {
            tView.close();
        }
    }

    @Test
    void severalPanesAndTheirSettingsComeBackWithTheProfile() throws Exception {
        FConsoleView tView = open();
        ToolBar tBar = FTestWorkbench.find(tView, ToolBar.class, b -> true);
        // Two clicks on the first tool bar item give three panes.
        tBar.getItem(0).notifyListeners(SWT.Selection, new Event());
        tBar.getItem(0).notifyListeners(SWT.Selection, new Event());
        assertEquals(3, panes(tView).size());
        FSimpleConsolePane tFirst = panes(tView).get(0);
        // The first pane gets a filter term, the regular expression type and Stop, and the second
        // goes binary. The third is maximized, restored and closed, leaving two panes whose
        // settings the saved node must carry.
        type(tFirst, "GPRMC");
        tFirst.setFilterType(IConsole.FILTER_REGEXP);
        toggle(tFirst, "Stop", true);
        button(panes(tView).get(1), "Change to binary").notifyListeners(SWT.MouseDown, new Event());
        FSimpleConsolePane tLast = panes(tView).get(2);
        button(tLast, "Maximize console").notifyListeners(SWT.MouseDown, new Event());
        // Maximize makes the third pane the SashForm's maximized control, and Restore size is
        // pressed before Close Console.
        assertTrue(FTestWorkbench.find(tView, SashForm.class, s -> true).getMaximizedControl() == tLast);
        button(tLast, "Restore size").notifyListeners(SWT.MouseDown, new Event());
        button(tLast, "Close Console").notifyListeners(SWT.MouseDown, new Event());
        assertEquals(2, panes(tView).size());

        // the profile keeps the view's node in its file
        File tFile = mFolder.resolve("view.xml").toFile();
        tView.getConfigNode().save(tFile);
        tView.close();
        FNode tSaved = FNode.load(tFile);
        // The saved node has a pane entry "2" under "panes" but none "3", so the closed pane is
        // not written.
        assertTrue(tSaved.getNode("panes", "2") != null && tSaved.getNode("panes", "3") == null);
        // The cmdconsole plugin builds a new view from the node loaded from the file.
        FConsoleView tRestored = (FConsoleView) FPluginManager.getManager().getPlugin("cmdconsole").loadView(tSaved);
        try {
            assertEquals(2, panes(tRestored).size());
            FSimpleConsolePane tPane = panes(tRestored).get(0);
            assertEquals("GPRMC", tPane.mFilterText.getText());
            assertEquals(IConsole.FILTER_REGEXP, tPane.getFilterType());
            assertTrue(tPane.mFilterEnable.getSelection());
            assertTrue(button(tPane, "Stop").getSelection());
            // The second pane comes back in binary mode, which shows as its disabled filter check
            // box.
            assertFalse(panes(tRestored).get(1).mFilterEnable.isEnabled());
        } finally {
            tRestored.close();
        }
    }
}
