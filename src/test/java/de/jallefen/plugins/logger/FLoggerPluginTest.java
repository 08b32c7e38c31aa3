/*
 * Checks the log player view on a temporary log holding the lines $GPRMC,1 to $GPRMC,10. open
 * loads it by setting the path field and firing DefaultSelection. attach captures the bytes
 * leaving the player on one of its links. The tests press buttons by caption and let time pass
 * with pump. They then compare the captured text, the slider position, and whether any
 * FPlayerThread is still running.
 */
package de.jallefen.plugins.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.serialport.FLink;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class FLoggerPluginTest {

    private static final String NL = "\r\n";

    /**
     * Opens a log player from the Views menu on a log of ten lines, typed into its file field.
     */
    private static FView open() throws Exception {
        File tLog = File.createTempFile("log", ".txt");
        tLog.deleteOnExit();
        // Ten lines, so the slider reaches 10 once every line is played.
        Files.writeString(tLog.toPath(), lines(1, 10));
        int tBefore = FViewManager.getManager().getViews().size();
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "Log player");
        FView tView = FViewManager.getManager().getViews().get(tBefore);
        // The first Text in the view is taken as the file field. Firing DefaultSelection makes the
        // player load the path typed into it.
        Text tFile = FTestWorkbench.find(tView, Text.class, t -> true);
        tFile.setText(tLog.getPath());
        tFile.notifyListeners(SWT.DefaultSelection, new Event());
        return tView;
    }

    /**
     * @return "$GPRMC,a" to "$GPRMC,b" (or down to b), one a line
     */
    private static String lines(int pFrom, int pTo) {
        StringBuilder tLines = new StringBuilder();
        // The step is the sign of pTo - pFrom, and the loop stops one step past pTo. lines(1, 3)
        // gives 1, 2, 3 and lines(3, 1) gives 3, 2, 1. When both ends are equal the step is 0, the
        // test fails at once, and the result is empty.
        for (int i = pFrom; i != pTo + Integer.signum(pTo - pFrom); i += Integer.signum(pTo - pFrom)) {
            tLines.append("$GPRMC,").append(i).append(NL);
        }
        return tLines.toString();
    }

    /**
     * @return what arrives at a port or console attached to the link
     */
    private static StringBuffer attach(FLink pLink) {
        // A StringBuffer, whose appends are synchronized, because the player's thread can write to
        // it while the test reads it.
        StringBuffer tGot = new StringBuffer();
        // Copies all remaining bytes of each buffer delivered to the new link and decodes them
        // with the default charset, which is enough for these ASCII lines.
        new FLink(pBuffer -> {
            byte[] tBytes = new byte[pBuffer.remaining()];
            pBuffer.get(tBytes);
            tGot.append(new String(tBytes));
        }).attach(pLink);
        return tGot;
    }

    private static void pump(long pMillis) {
        long tEnd = System.currentTimeMillis() + pMillis;
        // The result is ignored. The condition only turns true after pMillis, so the workbench
        // handles events for that long.
        FTestWorkbench.waitFor(() -> System.currentTimeMillis() > tEnd);
    }

    private static int slider(FView pView) {
        return FTestWorkbench.find(pView, Slider.class, s -> true).getSelection();
    }

    /**
     * Pause holds the line, resume goes on from it.
     */
    @Test
    void theLinesGoOutInOrderAndPauseAndResumeKeepTheLine() throws Exception {
        FView tView = open();
        StringBuffer tPort = attach(tView.getControl().getDownlinks().get(0));

        FTestWorkbench.press(tView, "Fast forward");
        assertTrue(FTestWorkbench.waitFor(() -> tPort.toString().contains("$GPRMC,2")));
        FTestWorkbench.press(tView, "Pause");
        // Waits first so that a line already in flight arrives. The second snapshot 300 ms later
        // must then be unchanged, which shows nothing more is sent.
        pump(150);
        String tPaused = tPort.toString();
        pump(300);
        assertEquals(tPaused, tPort.toString());
        int tSent = tPaused.split(NL).length;
        assertTrue(tSent < 10, tPaused);
        assertEquals(lines(1, tSent), tPaused);
        assertEquals(tSent, slider(tView));

        FTestWorkbench.press(tView, "Resume");
        assertTrue(FTestWorkbench.waitFor(() -> slider(tView) == 10));
        // Gives the tenth line time to arrive after the slider reports it.
        pump(100);
        assertEquals(lines(1, 10), tPort.toString());
        tView.close();
    }

    /**
     * Play after fast forward slows down (the fast thread ends); stop ends the play, paused or not;
     * rewind sends the played lines back up, last first, and puts the slider to the first line,
     * from which the next play starts.
     */
    @Test
    void stopEndsThePlayAndRewindGoesBack() throws Exception {
        FView tView = open();
        StringBuffer tPort = attach(tView.getControl().getDownlinks().get(0));
        StringBuffer tConsole = attach(tView.getControl().getUplinks().get(0));

        FTestWorkbench.press(tView, "Fast forward");
        assertTrue(FTestWorkbench.waitFor(() -> tPort.toString().contains("$GPRMC,2")));
        int tFast = tPort.toString().split(NL).length;
        FTestWorkbench.press(tView, "Play");
        pump(300);
        // Play after fast forward may add at most two lines in 300 ms, which shows the fast thread
        // has stopped.
        assertTrue(tPort.toString().split(NL).length <= tFast + 2, tPort.toString());
        FTestWorkbench.press(tView, "Pause");
        FTestWorkbench.press(tView, "Stop");
        // Stop must end every FPlayerThread even though the player is paused.
        assertTrue(FTestWorkbench.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t instanceof FPlayerThread)));
        pump(150);
        String tStopped = tPort.toString();
        pump(300);
        assertEquals(tStopped, tPort.toString());
        int tSent = tStopped.split(NL).length;
        assertTrue(tSent < 10, tStopped);
        assertEquals(tSent, slider(tView));

        FTestWorkbench.press(tView, "Rewind");
        // Checked right after the press, with no wait. The played lines go up through the uplink
        // in reverse, so tSent = 3 gives 3, 2, 1.
        assertEquals(lines(tSent, 1), tConsole.toString());
        assertTrue(FTestWorkbench.waitFor(() -> slider(tView) == 0));

        FTestWorkbench.press(tView, "Fast forward");
        assertTrue(FTestWorkbench.waitFor(() -> slider(tView) == 10));
        assertEquals(tStopped + lines(1, 10), tPort.toString());
        tView.close();
    }

    /**
     * A console connected below the player shows each played line.
     */
    @Test
    void aConsoleBelowThePlayerShowsThePlayedLines() throws Exception {
        FView tView = open();
        int tBefore = FViewManager.getManager().getViews().size();
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "Device console");
        FView tConsole = FViewManager.getManager().getViews().get(tBefore);
        // Connects port 0 of the player to port 0 of the new console, so the played lines flow
        // into it.
        FViewManager.getManager().attachViews(tView, 0, tConsole, 0);
        StyledText tText = FTestWorkbench.find(tConsole, StyledText.class, t -> (t.getStyle() & SWT.READ_ONLY) != 0);

        FTestWorkbench.press(tView, "Fast forward");
        assertTrue(FTestWorkbench.waitFor(() -> tText.getText().contains("$GPRMC,10")), tText.getText());
        // trim drops the final CR LF, which the console text does not end with.
        assertEquals(lines(1, 10).trim(), tText.getText());
        tConsole.close();
        tView.close();
    }
}
