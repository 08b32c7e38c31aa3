package de.jallefen.project.workbench.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.app.FApp;
import de.jallefen.app.swt.FSwtApp;
import de.jallefen.plugins.FPluginManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class FWorkbench2Test {

    @Test
    void startOpensTheMainWindowWithThePluginsAndTheEmptyProfile() throws Exception {
        FWorkbench2 tWorkbench = FTestWorkbench.get();

        assertTrue(tWorkbench.getShell().isVisible());
        assertEquals("Default-Empty.xml", FApp.AppDb.getProfile().getFile());
        assertNotNull(FPluginManager.getManager().getPlugin("output"));
        assertNotNull(FPluginManager.getManager().getPlugin("stopwatch"));
        MenuItem[] tViews = tWorkbench.getShell().getMenuBar().getItems()[1].getMenu().getItems();
        assertEquals(Arrays.asList("System console", "Stopwatch"),
                Arrays.stream(tViews).map(MenuItem::getText).toList().subList(0, 2));
    }

    /**
     * The real main in a JVM of its own: a running stopwatch is open when the main window closes,
     * and the program ends all the same.
     */
    @Test
    void closingTheMainWindowEndsTheProgram() throws Exception {
        File tOut = File.createTempFile("workbench", ".log");
        Process tProcess = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + FTestWorkbench.makeUserHome(), "-cp", System.getProperty("java.class.path"),
                CloseAfterStart.class.getName()).redirectErrorStream(true).redirectOutput(tOut).start();

        boolean tEnded = tProcess.waitFor(60, TimeUnit.SECONDS);
        tProcess.destroyForcibly();
        assertTrue(tEnded, "still running");
        String tLog = Files.readString(tOut.toPath(), StandardCharsets.UTF_8);
        assertEquals(0, tProcess.exitValue(), tLog);
        assertTrue(tLog.contains("Workbench started"), tLog);
    }

    public static class CloseAfterStart {

        public static void main(String[] pArgs) {
            Display.getDefault().timerExec(500, () -> {
                Shell tShell = FSwtApp.SwtApp.getShell();
                FTestWorkbench.clickMenu(tShell, "Stopwatch");
                for (Shell tView : Display.getDefault().getShells()) {
                    Button tStart = FTestWorkbench.find(tView, Button.class, b -> b.getText().equals(" Start "));
                    if (tStart != null) {
                        tStart.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
                    }
                }
                tShell.close();
            });
            FWorkbench2.main(pArgs);
        }
    }
}
