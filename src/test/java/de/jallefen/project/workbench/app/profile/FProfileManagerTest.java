package de.jallefen.project.workbench.app.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.app.FApp;
import de.jallefen.app.FAppProfile;
import de.jallefen.plugins.framework.FProfileManagerSettingsPane;
import de.jallefen.project.workbench.app.FWorkbench2;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class FProfileManagerTest {

    private static FView stopwatchAt(int pX, int pY) throws Exception {
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "Stopwatch");
        ArrayList<FView> tViews = FViewManager.getManager().getViews();
        FView tView = tViews.get(tViews.size() - 1);
        tView.setLocation(pX, pY);
        return tView;
    }

    /**
     * The empty profile is read-only, so Save profile asks for a new name; the new profile keeps
     * the open views, loading it brings them back in place, and closing the workbench with
     * autosave on saves the views opened since.
     */
    @Test
    void aSavedProfileKeepsItsViewsInPlace() throws Exception {
        FWorkbench2 tWorkbench = FTestWorkbench.get();
        FView tView = stopwatchAt(321, 123);
        FTestWorkbench.onShell(s -> s.getData() instanceof FProfileSaveDialog, tShell -> {
            Combo tName = FTestWorkbench.find(tShell, Combo.class, c -> true);
            tName.setText("Kept views");
            tName.notifyListeners(SWT.KeyUp, new Event());
            FTestWorkbench.press(tShell, "OK");
        });
        FTestWorkbench.clickMenu(tWorkbench.getShell(), "Save profile");

        FAppProfile tActive = FApp.AppDb.getProfile();
        File tFile = new File(FApp.App.getPath("user_app"), tActive.getFile());
        assertTrue(tFile.exists(), tFile.getPath());
        assertEquals("Kept views", tActive.getShortDescription());
        assertTrue(FProfileManager.getInstance().getProfiles().stream().anyMatch(p -> p.getFile().equals(tFile.getName())));

        FApp.AppDb.getSettings().node("profiles").putProperty("autoSaveOnExit", "1");
        stopwatchAt(222, 111);
        Event tClose = new Event();
        tWorkbench.getShell().notifyListeners(SWT.Close, tClose);
        assertTrue(tClose.doit);
        FApp.AppDb.getSettings().node("profiles").removeProperty("autoSaveOnExit");

        for (FView tOpen : new ArrayList<>(FViewManager.getManager().getViews())) {
            if (tOpen.getViewNumber() > 0) {
                tOpen.close();
            }
        }
        assertTrue(tView.isDisposed());
        FApp.AppDb.setProfile(FAppProfile.createFromFile(tFile));
        FViewManager.getManager().init();

        assertTrue(FViewManager.getManager().getViews().stream().anyMatch(v -> v.getLocation().x == 321 && v.getLocation().y == 123));
        assertTrue(FViewManager.getManager().getViews().stream().anyMatch(v -> v.getLocation().x == 222 && v.getLocation().y == 111));
    }

    /**
     * The folder chosen in the Profiles pane is where the manager looks for more profiles.
     */
    @Test
    void profilesInTheFolderSetInTheSettingsAreListed() throws Exception {
        FTestWorkbench.get();
        File tDir = Files.createTempDirectory("profiles").toFile();
        FAppProfile tProfile = FAppProfile.createFromFile(new File("data/defaults/profiles/Default-Empty.xml"));
        tProfile.setShortDescription("Elsewhere");
        tProfile.save(new File(tDir, "elsewhere.xml"));
        Path tConfig = Path.of("etc/config.properties");
        byte[] tOld = Files.readAllBytes(tConfig);
        Shell tShell = new Shell();
        try {
            FProfileManagerSettingsPane tPane = new FProfileManagerSettingsPane(tShell);
            FTestWorkbench.find(tPane, StyledText.class, t -> true).setText(tDir.getPath());

            assertTrue(FProfileManager.getInstance().getProfiles().stream().anyMatch(p -> p.getShortDescription().equals("Elsewhere")));
        } finally {
            tShell.dispose();
            Files.write(tConfig, tOld);
        }
    }
}
