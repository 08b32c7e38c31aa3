package de.jallefen.project.workbench.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.app.FApp;
import de.jallefen.object.tree.FNode;
import de.jallefen.project.workbench.util.FSystem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.update.FUpdateServer;

/**
 * The Sync tool item of the Workbench against the update server stand-in: the defaults check
 * compares the listing's builds for this OS and arch with the last defaults build. FSync waits 10 s
 * (and 2 s per newer build) before it tells the result, so each test takes more than that.
 */
class FSyncTest {

    /** bound of one sync: its own waits are 10 s plus 2 s per newer build */
    private static final long SYNC_MILLIS = 60000;

    /**
     * Only builds named with this platform count; the "none-none" build and readme.txt must be
     * ignored.
     */
    private static final String PLATFORM = FSystem.getOS() + "-" + FSystem.getArch();

    @TempDir
    Path mFolder;

    private FUpdateServer mServer;

    private FNode mSync;

    @BeforeEach
    void startServer() throws Exception {
        FTestWorkbench.get();
        // The server lists this folder as the released defaults.
        Path tReleased = Files.createDirectories(mFolder.resolve("workbench/.defaults/released"));
        // listed by name: build 10 comes before build 9, the newest must win all the same
        for (String tName : new String[] {"defaults." + PLATFORM + ".9.zip", "defaults." + PLATFORM + ".10.zip",
                "defaults.none-none.99.zip", "readme.txt"}) {
            // Each file's content is its own name; only the names matter to the check.
            Files.write(tReleased.resolve(tName), tName.getBytes(StandardCharsets.UTF_8));
        }
        // Port 0 lets the system pick a free port, and getPort() reports it.
        mServer = new FUpdateServer(0, mFolder.toFile());
        mServer.start();
        mSync = FApp.AppDb.getSettings().node("sync");
        mSync.putProperty("url", "http://127.0.0.1:" + mServer.getPort() + "/");
    }

    @AfterEach
    void stopServer() {
        mServer.stop();
        mSync.putProperty("url", "");
        // Reset so that each test sets its own last defaults build.
        mSync.putProperty("last_defaults_build", "0");
    }

    @Test
    void aNewerDefaultsBuildIsFound() throws Exception {
        mSync.putProperty("last_defaults_build", "8");

        String tMessage = clickSyncAndCloseMessage();

        assertNotNull(tMessage, "no message box");
        assertTrue(tMessage.startsWith("new Version Found!"), tMessage);
        assertTrue(tMessage.contains("defaults." + PLATFORM + ".10.zip"), tMessage);
    }

    /**
     * The last Workbench build (last_wb_build) stays 0, but no defaults build is newer than the
     * last defaults build.
     */
    @Test
    void noNewerDefaultsBuildIsFound() throws Exception {
        mSync.putProperty("last_defaults_build", "10");

        String tMessage = clickSyncAndCloseMessage();

        assertEquals("0", mSync.property("last_wb_build"));
        assertEquals("No Updated found!", tMessage);
    }

    /**
     * Clicks the Sync tool item. The progress dialog and then the native message box run event
     * loops of their own, so a timer started before the click looks for the message box, takes its
     * text and closes it as Escape does.
     *
     * @return the text of the message box, or null if none came within the bound
     */
    private String clickSyncAndCloseMessage() throws Exception {
        FWorkbench2 tWorkbench = FTestWorkbench.get();
        Display tDisplay = tWorkbench.getShell().getDisplay();
        ToolItem tSync = Arrays.stream(FTestWorkbench.find(tWorkbench.getShell(), ToolBar.class, t -> true).getItems())
                .filter(tItem -> tItem.getText().equals("Sync")).findFirst().orElseThrow();
        // One deadline bounds both the look timer and the dispatch loop below.
        long tEnd = System.currentTimeMillis() + SYNC_MILLIS;
        String[] tMessage = new String[1];
        boolean[] tDone = new boolean[1];
        // Held in an array so that the lambda can reschedule itself.
        Runnable[] tLook = new Runnable[1];
        tLook[0] = () -> {
            // After clickSyncAndCloseMessage has returned, a look that is still queued does
            // nothing.
            if (tDone[0]) {
                return;
            }
            Dialog tDialog = getModalDialog(tDisplay);
            if (tDialog instanceof MessageBox) {
                if (tMessage[0] == null) {
                    // Keeps the first text, because the same box can be seen on several looks.
                    tMessage[0] = ((MessageBox) tDialog).getMessage();
                }
                // again on the next look while it stays open
                closeMessageBox((MessageBox) tDialog);
            } else if (tMessage[0] != null) {
                // The text is taken and no box is open any more, so the looking ends.
                return;
            }
            if (System.currentTimeMillis() < tEnd) {
                // Looks again every 100 ms; the progress dialog's and the box's own event loops
                // run this timer.
                tDisplay.timerExec(100, tLook[0]);
            }
        };
        tDisplay.timerExec(100, tLook[0]);

        try {
            tSync.notifyListeners(SWT.Selection, new Event());

            // The click may return before the box appears, so events are dispatched here until a
            // text arrives or the deadline passes.
            while ((tMessage[0] == null) && (System.currentTimeMillis() < tEnd)) {
                if (!tDisplay.readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
            // Waits until the box has gone; a timeout is ignored.
            FTestWorkbench.waitFor(() -> getModalDialog(tDisplay) == null);
        } finally {
            tDone[0] = true;
        }
        return tMessage[0];
    }

    /**
     * @return the dialog SWT runs modally now (a native message box is no Shell, so there is no
     *         public way to it)
     */
    private static Dialog getModalDialog(Display pDisplay) {
        try {
            // getModalDialog is a private Display method and is reached by reflection. A missing
            // method ends in an IllegalStateException.
            Method tGet = Display.class.getDeclaredMethod("getModalDialog");
            tGet.setAccessible(true);
            return (Dialog) tGet.invoke(pDisplay);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sends the GTK dialog the "close" signal that Escape sends, so its open() returns.
     */
    private static void closeMessageBox(MessageBox pBox) {
        try {
            Field tHandle = MessageBox.class.getDeclaredField("handle");
            tHandle.setAccessible(true);
            // The handle is the GTK widget, and the signal name is passed as a NUL-terminated C
            // string.
            OS.g_signal_emit_by_name(tHandle.getLong(pBox), "close\0".getBytes(StandardCharsets.US_ASCII));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
