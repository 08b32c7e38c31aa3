/*
 * Checks profile handling through the workbench's menus, its dialogs and the Profiles settings
 * pane. Covered are views saved and reloaded in place, the profile folder and default kept in
 * settings, the quick start choice, description edits, and which files count as profiles. Dialogs
 * are answered by FTestWorkbench.onShell handlers registered before the menu click that opens
 * them, since the click returns only once the dialog has closed. Tests that change the config file
 * or the settings first read the old state and restore it in a finally block.
 */
package de.jallefen.project.workbench.app.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.app.FApp;
import de.jallefen.app.FAppDb;
import de.jallefen.app.FAppProfile;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.framework.FProfileManagerSettingsPane;
import de.jallefen.project.workbench.app.FWorkbench2;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Properties;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class FProfileManagerTest {

    private static FView stopwatchAt(int pX, int pY) throws Exception {
        // Opens a new stopwatch through the menu; the newest view is the last one in the manager's
        // list, and it is then moved to the given place.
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
        // The handler runs when a shell whose data is the save dialog opens. It types the name,
        // sends KeyUp so the dialog takes the name in, and presses OK.
        FTestWorkbench.onShell(s -> s.getData() instanceof FProfileSaveDialog, tShell -> {
            Combo tName = FTestWorkbench.find(tShell, Combo.class, c -> true);
            tName.setText("Kept views");
            tName.notifyListeners(SWT.KeyUp, new Event());
            FTestWorkbench.press(tShell, "OK");
        });
        FTestWorkbench.clickMenu(tWorkbench.getShell(), "Save profile");

        FAppProfile tActive = FApp.AppDb.getProfile();
        // The saved profile's file lies in the user_app folder, under the name the active profile
        // now reports.
        File tFile = new File(FApp.App.getPath("user_app"), tActive.getFile());
        assertTrue(tFile.exists(), tFile.getPath());
        assertEquals("Kept views", tActive.getShortDescription());
        assertTrue(FProfileManager.getInstance().getProfiles().stream().anyMatch(p -> p.getFile().equals(tFile.getName())));

        // Autosave is switched on only for the close below and removed right after it.
        FApp.AppDb.getSettings().node("profiles").putProperty("autoSaveOnExit", "1");
        stopwatchAt(222, 111);
        Event tClose = new Event();
        // A Close event sent straight to the shell runs its close listeners; doit still true means
        // the close went ahead, and autosave saved the second stopwatch on the way.
        tWorkbench.getShell().notifyListeners(SWT.Close, tClose);
        assertTrue(tClose.doit);
        FApp.AppDb.getSettings().node("profiles").removeProperty("autoSaveOnExit");

        // A copy is iterated so that closing views cannot change the list being walked; views
        // numbered 0 are left open.
        for (FView tOpen : new ArrayList<>(FViewManager.getManager().getViews())) {
            if (tOpen.getViewNumber() > 0) {
                tOpen.close();
            }
        }
        assertTrue(tView.isDisposed());
        // Making the saved file the active profile and re-initialising the view manager must
        // recreate both stopwatches at their saved places.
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
        // A copy of the shipped empty profile, given another description and saved into a fresh
        // temp folder.
        FAppProfile tProfile = FAppProfile.createFromFile(new File("data/defaults/profiles/Default-Empty.xml"));
        tProfile.setShortDescription("Elsewhere");
        tProfile.save(new File(tDir, "elsewhere.xml"));
        Path tConfig = Path.of("etc/config.properties");
        // The pane writes to etc/config.properties, so the file's bytes are kept here and written
        // back in finally.
        byte[] tOld = Files.readAllBytes(tConfig);
        Shell tShell = new Shell();
        try {
            FProfileManagerSettingsPane tPane = new FProfileManagerSettingsPane(tShell);
            // Setting the text alone makes the pane store the folder, and the manager then lists
            // the profile found there.
            FTestWorkbench.find(tPane, StyledText.class, t -> true).setText(tDir.getPath());

            assertTrue(FProfileManager.getInstance().getProfiles().stream().anyMatch(p -> p.getShortDescription().equals("Elsewhere")));
        } finally {
            tShell.dispose();
            Files.write(tConfig, tOld);
        }
    }

    /**
     * Clearing the folder in the Profiles pane stores no folder, not the file system's root.
     */
    @Test
    void aClearedProfileFolderIsStoredEmpty() throws Exception {
        FTestWorkbench.get();
        Path tConfig = Path.of("etc/config.properties");
        byte[] tOld = Files.readAllBytes(tConfig);
        Shell tShell = new Shell();
        try {
            StyledText tText = FTestWorkbench.find(new FProfileManagerSettingsPane(tShell), StyledText.class, t -> true);
            // An existing folder is set first, so clearing the text is a change from a set value
            // to empty.
            tText.setText(Files.createTempDirectory("profiles").toString());
            tText.setText("");
            Properties tSaved = new Properties();
            // Reads the file as the pane wrote it: the key must be present with an empty value,
            // since an absent key gives null and fails the comparison.
            tSaved.load(Files.newBufferedReader(tConfig));

            assertEquals("", tSaved.getProperty("workbench.user.profile.location"));
        } finally {
            tShell.dispose();
            Files.write(tConfig, tOld);
        }
    }

    /**
     * Choosing another default in the Profiles pane also sends the deselected radio button a
     * Selection; the chosen profile stays the default.
     */
    @Test
    void theDefaultChosenInTheSettingsIsKept() throws Exception {
        FTestWorkbench.get();
        FAppProfile tDefault = FProfileManager.getInstance().getDefaultProfile();
        Shell tShell = new Shell();
        try {
            FProfileManagerSettingsPane tPane = new FProfileManagerSettingsPane(tShell);
            // One selected and one unselected radio button; find returns the first match of each.
            Button tOld = FTestWorkbench.find(tPane, Button.class, b -> (b.getStyle() & SWT.RADIO) != 0 && b.getSelection());
            Button tNew = FTestWorkbench.find(tPane, Button.class, b -> (b.getStyle() & SWT.RADIO) != 0 && !b.getSelection());
            tOld.setSelection(false);
            tNew.setSelection(true);
            // The new button's Selection goes first and the deselected one's second; the second
            // event must not reset the default.
            tNew.notifyListeners(SWT.Selection, new Event());
            tOld.notifyListeners(SWT.Selection, new Event());

            assertNotEquals(tDefault.getId(), FProfileManager.getInstance().getDefaultProfile().getId());
        } finally {
            tShell.dispose();
            // Restores the former default and saves the settings, so later tests start with it.
            FProfileManager.getInstance().setDefaultProfile(tDefault);
            FApp.AppDb.save(FAppDb.SETTINGS);
        }
    }

    /**
     * A name put into Save profile's box without a key, as a paste does, names the profile.
     */
    @Test
    void aPastedNameNamesTheSavedProfile() throws Exception {
        String[] tName = new String[1];
        FTestWorkbench.onShell(s -> s.getData() instanceof FProfileSaveDialog, tShell -> {
            FTestWorkbench.find(tShell, Combo.class, c -> true).setText("Pasted name");
            // The profile is read while the dialog is still open, and Cancel then discards the
            // save.
            tName[0] = ((FProfileSaveDialog) tShell.getData()).getProfile().getShortDescription();
            FTestWorkbench.press(tShell, "Cancel");
        });
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "Save profile as...");

        assertEquals("Pasted name", tName[0]);
    }

    /**
     * Chooses the profile in File > Manage profiles, does the action in the dialog and presses OK.
     */
    private static void manageProfile(String pShort, Consumer<Shell> pAction) throws Exception {
        FTestWorkbench.onShell(s -> s.getData() instanceof FProfileManagerDialog, tShell -> {
            List tList = FTestWorkbench.find(tShell, List.class, l -> true);
            // SWT's List.select() notifies no listener, so the Selection event is sent by hand for
            // the dialog to load the chosen profile.
            tList.select(tList.indexOf(pShort));
            tList.notifyListeners(SWT.Selection, new Event());
            pAction.accept(tShell);
            FTestWorkbench.press(tShell, "OK");
        });
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "Manage profiles...");
    }

    /**
     * The quick start box stores autoload on and the chosen profile as the default.
     */
    @Test
    void theQuickStartProfileIsStored() throws Exception {
        FTestWorkbench.get();
        FAppProfile tDefault = FProfileManager.getInstance().getDefaultProfile();
        // Autoload is turned off first, so ticking the quick start box is a change the dialog must
        // store.
        FProfileManager.getInstance().useAutoload(false);
        try {
            manageProfile("Wizard mode", tShell -> {
                Button tQuick = FTestWorkbench.find(tShell, Button.class, b -> b.getText().equals("Use as quick start profile"));
                tQuick.setSelection(true);
                tQuick.notifyListeners(SWT.Selection, new Event());
            });
            // Reads settings.xml from disk, so the check covers what was saved and not just the
            // state in memory.
            FNode tSaved = FNode.load(new File(FApp.App.getPath("user_app"), "settings.xml"));
            assertEquals("1", tSaved.property("profiles", "use_autoload"));
            // Choosing Wizard mode must make its file the stored default.
            assertEquals("Default-Wizard-Mode.xml", tSaved.property("profiles", "default", "file"));
        } finally {
            FProfileManager.getInstance().setDefaultProfile(tDefault);
            FProfileManager.getInstance().useAutoload(true);
            FApp.AppDb.save(FAppDb.SETTINGS);
        }
    }

    /**
     * A description changed in the dialog is saved into the profile with its views.
     */
    @Test
    void aChangedDescriptionKeepsTheProfilesViews() throws Exception {
        FTestWorkbench.get();
        File tFile = new File(FApp.App.getPath("user_app"), "described.xml");
        // A minimal profile with a short name and one stopwatch view, written straight into the
        // user's profile folder so the manager lists it as Described.
        Files.writeString(tFile.toPath(), "<node name=\"profile\"><property name=\"short\">Described</property><node name=\"gui\">"
                + "<node name=\"views\"><node name=\"1\"><property name=\"plugin\">stopwatch</property></node></node></node></node>");
        try {
            manageProfile("Described", tShell -> {
                StyledText tText = FTestWorkbench.find(tShell, StyledText.class, t -> true);
                tText.setText("Changed");
                // KeyUp after setText makes the dialog read the new text as though it had been
                // typed.
                tText.notifyListeners(SWT.KeyUp, new Event());
            });
            FNode tSaved = FNode.load(tFile);
            assertEquals("Changed", tSaved.property("long"));
            // The saved file must keep its view node next to the new long description.
            assertEquals("stopwatch", tSaved.property("gui", "views", "1", "plugin"));
        } finally {
            // Deleted in finally so the extra profile is not listed in later tests.
            tFile.delete();
        }
    }

    /**
     * The settings file beside the user's profiles is no profile.
     */
    @Test
    void theSettingsFileIsNotListed() throws Exception {
        FTestWorkbench.get();
        assertTrue(new File(FApp.App.getPath("user_app"), "settings.xml").exists());
        // settings.xml lies in the same user_app folder as the saved profiles, yet it must not
        // appear among them.
        assertTrue(FProfileManager.getInstance().getProfiles().stream().noneMatch(p -> p.getFile().equals("settings.xml")));
    }
}
