/*
 * Checks the system console view. Lines sent to the logger appear in it in order: info lines in
 * blue and error lines in red. Opening the view while another thread keeps logging must raise
 * nothing in that thread. The console is found as the first open FOutputView rather than by its
 * index.
 */
package de.jallefen.plugins.output;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.project.workbench.app.FWorkbench2;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.custom.StyledText;
import org.junit.jupiter.api.Test;

class FOutputPluginTest {

    @Test
    void theSystemConsoleShowsTheLogLinesColouredByLevel() throws Exception {
        FWorkbench2 tWorkbench = FTestWorkbench.get();
        FTestWorkbench.clickMenu(tWorkbench.getShell(), "System console");
        FView tView = FViewManager.getManager().getViews().stream()
                .filter(v -> v instanceof FOutputView && !v.isDisposed()).findFirst().orElseThrow();
        StyledText tConsole = FTestWorkbench.find(tView, StyledText.class, t -> true);

        // The {} placeholder is filled with "info", so the console shows "first info line".
        FLoggerFactory.getLogger(FOutputPluginTest.class).info("first {} line", "info");
        FLoggerFactory.getLogger(FOutputPluginTest.class).error("an error line");

        assertTrue(FTestWorkbench.waitFor(() -> tConsole.getText().contains("an error line")), tConsole.getText());
        int tInfo = tConsole.getText().indexOf("first info line");
        int tError = tConsole.getText().indexOf("an error line");
        // The info line must appear, and appear before the error line, as it was logged first.
        assertTrue(tInfo >= 0 && tInfo < tError);
        assertEquals(FColors.BLUE, tConsole.getStyleRangeAtOffset(tInfo).foreground);
        assertEquals(FColors.RED, tConsole.getStyleRangeAtOffset(tError).foreground);
    }

    /**
     * Lines another thread logs while the console opens fail nowhere.
     */
    @Test
    void linesLoggedWhileTheConsoleOpensFailNowhere() throws Exception {
        FWorkbench2 tWorkbench = FTestWorkbench.get();
        // Closes any open console first, so the click below really opens a new one while the
        // thread is logging.
        FViewManager.getManager().getViews().stream().filter(v -> v instanceof FOutputView && !v.isDisposed())
                .toList().forEach(FView::close);
        AtomicBoolean tOpen = new AtomicBoolean();
        // A CopyOnWriteArrayList, because the logging thread adds to it while the test thread
        // later reads it.
        List<Throwable> tErrors = new CopyOnWriteArrayList<>();
        Thread tThread = new Thread(() -> {
            try {
                // Logs one line about every millisecond until the menu click has returned.
                while (!tOpen.get()) {
                    FLoggerFactory.getLogger(FOutputPluginTest.class).info("a line");
                    Thread.sleep(1);
                }
            } catch (Exception e) {
                tErrors.add(e);
            }
        });
        tThread.start();
        FTestWorkbench.clickMenu(tWorkbench.getShell(), "System console");
        tOpen.set(true);
        // After the join, every error the thread met is in the list, so an empty list means no
        // logged line failed.
        tThread.join();
        assertEquals(List.of(), tErrors);
    }
}
