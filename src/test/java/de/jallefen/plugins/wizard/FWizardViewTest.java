/*
 * Tests the setup wizard view. One test walks its whole path of pages against FDeviceStandIn,
 * which answers over a pty pair. Others check that the version query closes its port (seen through
 * /proc/self/fd), that each page keeps its own content pane, how a missing template and an
 * unopenable port are handled, that Power Setup keeps its timer, and that the wizard profile
 * restores the view. Dialogs the wizard opens are answered by handlers registered with
 * FTestWorkbench.onShell before the step that opens them. Widgets are found by type and text.
 */
package de.jallefen.plugins.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.jallefen.FTestWorkbench;
import de.jallefen.app.FApp;
import de.jallefen.app.FAppProfile;
import de.jallefen.plugins.wizard.pages.BaseWizardPage;
import de.jallefen.plugins.wizard.pages.EWizardPageId;
import de.jallefen.plugins.wizard.pages.FileProcessor;
import de.jallefen.plugins.wizard.pages.SendCommandsView;
import de.jallefen.plugins.wizard.pages.StorageObject;
import de.jallefen.serialport.FPtyPair;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;
import de.jallefen.view.widgets.HtmlStyledText;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.device.FDeviceStandIn;

/**
 * The setup wizard against the device stand-in at the other end of a socat pty pair.
 */
class FWizardViewTest {

    @TempDir
    Path mFolder;

    private static FWizardView openFromMenu() throws Exception {
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "Setup wizard");
        // Takes the first FWizardView in the manager's list; get() throws if the menu opened none.
        return (FWizardView) FViewManager.getManager().getViews().stream().filter(v -> v instanceof FWizardView).findFirst().get();
    }

    private static boolean shows(Composite pParent, String pText) {
        // Page headings and device names are shown in HtmlStyledText widgets, matched here by
        // exact text.
        return FTestWorkbench.find(pParent, HtmlStyledText.class, t -> t.getText().equals(pText)) != null;
    }

    private static void choose(Composite pParent, String pItem) {
        Combo tCombo = FTestWorkbench.find(pParent, Combo.class, c -> true);
        // SWT's Combo.select ignores an index out of range, so for an absent item indexOf gives -1
        // and the selection stays unchanged, though the Selection event still fires.
        tCombo.select(tCombo.indexOf(pItem));
        tCombo.notifyListeners(SWT.Selection, new Event());
    }

    private static void check(Composite pParent, String pText) {
        // Always selects, radio buttons included; the event is sent by hand because setSelection
        // alone notifies no listener.
        Button tButton = FTestWorkbench.find(pParent, Button.class, b -> b.getText().equals(pText));
        tButton.setSelection(true);
        tButton.notifyListeners(SWT.Selection, new Event());
    }

    private static boolean isOpen(String pPort) {
        // Looks the port up by name in the StorageObject dictionary and asks whether its
        // connection is open.
        return StorageObject.dictInst().get(pPort).portIsConnected();
    }

    /**
     * Welcome, manual discovery over the serial port, detection (back and on again), device
     * selection, APN read from the device and then picked from the list, and the configuration saved
     * and sent: each command answered, the port closed at the end.
     */
    @Test
    void theWizardConfiguresTheDeviceOnASerialPort() throws Exception {
        // A relative path under data/wizard; the finally deletes it whether or not the test
        // passes.
        File tSaved = new File("data/wizard/wizardtest.conf");
        try (FPtyPair tPty = new FPtyPair(mFolder)) {
            // Without a listed pty pair, the test is skipped, not failed.
            assumeTrue(tPty.isListed());
            FDeviceStandIn tDevice = new FDeviceStandIn("FOX3-3G");
            tDevice.startSerial(tPty.getDeviceEnd());
            FWizardView tWizard = openFromMenu();
            try {
                assertFalse(FTestWorkbench.find(tWizard, Button.class, b -> b.getText().equals("Back")).isEnabled());
                // Three presses lead from the welcome page to the serial port page.
                for (int i = 0; i < 3; i++) {
                    FTestWorkbench.press(tWizard, "Next");
                }
                assertTrue(shows(tWizard, "Serial port"));
                choose(tWizard, tPty.getPortEnd());
                FTestWorkbench.press(tWizard, "Next");
                assertTrue(shows(tWizard, "FOX3-3G"));
                // Going back must close the port that detection opened; the port is then chosen
                // again and detection repeated.
                FTestWorkbench.press(tWizard, "Back");
                assertFalse(isOpen(tPty.getPortEnd()));
                choose(tWizard, tPty.getPortEnd());
                FTestWorkbench.press(tWizard, "Next");
                assertTrue(shows(tWizard, "FOX3-3G"));
                FTestWorkbench.press(tWizard, "Next");

                choose(tWizard, "FOX3-3G");
                FTestWorkbench.press(tWizard, "OK");
                FTestWorkbench.press(tWizard, "Next");

                // Automatic selection fills the combo with the APN read from the device; Manual
                // Selection then picks one from the list.
                check(tWizard, "Automatic Selection");
                assertEquals("internet", FTestWorkbench.find(tWizard, Combo.class, c -> true).getText());
                check(tWizard, "Manual Selection");
                choose(tWizard, "data641003");
                FTestWorkbench.press(tWizard, "OK");
                FTestWorkbench.press(tWizard, "Next");
                // By this point the wizard has closed the port.
                assertFalse(isOpen(tPty.getPortEnd()));

                // Registered before Finish, which opens the save dialog.
                FTestWorkbench.onShell(s -> s.getData() instanceof FileProcessor.FsaveAs, tShell -> {
                    check(tShell, "Save as ");
                    // in a folder that is missing: the error shows and the dialog stays open
                    FTestWorkbench.find(tShell, Text.class, t -> true).setText("missing/wizardtest");
                    choose(tShell, ".conf");
                    // Registered before the OK press that raises the error, so that error dialog
                    // is answered and closed.
                    FTestWorkbench.onShell(s -> s.getData() instanceof MessageDialog, tError -> FTestWorkbench.press(tError, "OK"));
                    FTestWorkbench.press(tShell, "OK");
                    FTestWorkbench.find(tShell, Text.class, t -> true).setText("wizardtest");
                    FTestWorkbench.press(tShell, "OK");
                });
                FTestWorkbench.press(tWizard, "Finish");
                // The saved configuration must hold the chosen APN as a command line ending in \n.
                assertTrue(Files.readString(tSaved.toPath()).contains("$PFAL,Cnf.set,GPRS.APN=data641003\n"));

                Shell tSend = Arrays.stream(Display.getDefault().getShells()).filter(s -> s.getData() instanceof SendCommandsView).findFirst().get();
                Table tTable = FTestWorkbench.find(tSend, Table.class, t -> true);
                // Waits until every row's second column holds an answer and the port has been
                // closed.
                assertTrue(FTestWorkbench.waitFor(() -> Arrays.stream(tTable.getItems()).allMatch(r -> !r.getText(1).isEmpty())
                        && !isOpen(tPty.getPortEnd())));
                // The APN command's row must show the answer OK.
                TableItem tApn = Arrays.stream(tTable.getItems()).filter(r -> r.getText(0).equals("$PFAL,Cnf.set,GPRS.APN=data641003")).findFirst().get();
                assertEquals("OK", tApn.getText(1));
                tSend.close();

                // Cancel must dispose the wizard.
                FTestWorkbench.press(tWizard, "Cancel");
                assertTrue(tWizard.isDisposed());
            } finally {
                // Cleanup runs even when an assertion above fails.
                tWizard.dispose();
                tDevice.stop();
                Files.deleteIfExists(tSaved.toPath());
            }
        }
    }

    /**
     * The device version query of the other wizard's device selection page closes the port it
     * opened.
     */
    @Test
    void theVersionQueryClosesItsPort() throws Exception {
        try (FPtyPair tPty = new FPtyPair(mFolder)) {
            FDeviceStandIn tDevice = new FDeviceStandIn("FOX3-3G");
            tDevice.startSerial(tPty.getDeviceEnd());
            try {
                JsonNode tData = new ObjectMapper().readTree(new File("data/wizard/wizard.json"));
                ((ObjectNode) tData).put("selectedComPort", tPty.getPortEnd());
                new de.jallefen.project.workbench.wizard.pages.PageManualDeviceSelection(tData.get("pages").get(6), tData).start();
                // toRealPath resolves links, so the path compares equal to the targets of the
                // descriptor links.
                Path tPort = Path.of(tPty.getPortEnd()).toRealPath();
                // On Linux each entry of /proc/self/fd is a link to a file this process has open;
                // no entry may point at the port.
                try (Stream<Path> tFiles = Files.list(Path.of("/proc/self/fd"))) {
                    assertEquals(0, tFiles.filter(f -> isLinkTo(f, tPort)).count());
                }
            } finally {
                tDevice.stop();
            }
        }
    }

    private static boolean isLinkTo(Path pLink, Path pFile) {
        try {
            return Files.readSymbolicLink(pLink).equals(pFile);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Two pages built one after the other each keep their own content pane.
     */
    @Test
    void eachPageKeepsItsContentPane() throws Exception {
        JsonNode tData = new ObjectMapper().readTree(new File("data/wizard/wizard.json"));
        Shell tShell = new Shell(Display.getDefault());
        try {
            // Both pages are built from consecutive page entries of the same file and on the same
            // shell.
            BaseWizardPage tFirst = new BaseWizardPage(tData.get("pages").get(0), tData);
            BaseWizardPage tSecond = new BaseWizardPage(tData.get("pages").get(1), tData);
            tFirst.createControls(tShell);
            tSecond.createControls(tShell);
            assertNotSame(tFirst.getContentPane(), tSecond.getContentPane());
        } finally {
            tShell.dispose();
        }
    }

    /**
     * Finish without the template in the working folder: the error shows, and neither the save
     * dialog nor the sending follows.
     */
    @Test
    void aMissingTemplateIsShownAndNothingIsSaved() throws Exception {
        FWizardView tWizard = openFromMenu();
        // user.dir is saved and restored in finally, so later tests see the original working
        // folder.
        String tDir = System.getProperty("user.dir");
        // Index 0 records the error dialog, index 1 the save dialog.
        boolean[] tShown = { false, false };
        try {
            tWizard.showPage(EWizardPageId.CONFIGURATOR_SELECTION);
            // Points the working folder at the empty temp folder, where the template is missing.
            System.setProperty("user.dir", mFolder.toString());
            // while this wizard is open only, so that no later test's dialog is answered here
            FTestWorkbench.onShell(s -> s.getData() instanceof MessageDialog && !tWizard.isDisposed(), tShell -> {
                tShown[0] = true;
                FTestWorkbench.press(tShell, "OK");
            });
            FTestWorkbench.onShell(s -> s.getData() instanceof FileProcessor.FsaveAs && !tWizard.isDisposed(), tShell -> {
                tShown[1] = true;
                FTestWorkbench.press(tShell, "Cancel");
            });
            FTestWorkbench.press(tWizard, "Finish");
            assertTrue(tShown[0]);
            assertFalse(tShown[1]);
        } finally {
            System.setProperty("user.dir", tDir);
            tWizard.dispose();
        }
    }

    /**
     * A timer value set in Power Setup shows again when Power Setup is opened again.
     */
    @Test
    void powerSetupShowsTheStoredTimer() throws Exception {
        FWizardView tWizard = openFromMenu();
        try {
            tWizard.showPage(EWizardPageId.CONFIGURATOR_SELECTION);
            Tree tTree = FTestWorkbench.find(tWizard, Tree.class, t -> true);
            select(tTree, "Power Setup");
            check(tWizard, "Timer(ms)");
            // The timer spinner is told apart from the others by its maximum of 1000000000.
            Spinner tTimer = FTestWorkbench.find(tWizard, Spinner.class, t -> t.getMaximum() == 1000000000);
            tTimer.setSelection(600000);
            tTimer.notifyListeners(SWT.Selection, new Event());
            // Switching to another page and back makes Power Setup show again, and the stored
            // value must come back with it.
            select(tTree, "Power Mode");
            select(tTree, "Power Setup");
            assertEquals(600000, FTestWorkbench.find(tWizard, Spinner.class, t -> t.getMaximum() == 1000000000).getSelection());
            Button tBox = FTestWorkbench.find(tWizard, Button.class, b -> b.getText().equals("Timer(ms)"));
            tBox.setSelection(false);
            tBox.notifyListeners(SWT.Selection, new Event());
        } finally {
            tWizard.dispose();
        }
    }

    /**
     * Selects the tree item with the text as a click does, its parent expanded first.
     */
    private static void select(Tree pTree, String pText) {
        // Only top-level items and their direct children are searched, each parent getting an
        // Expand event first so that children added on expansion are included; if the text is
        // absent, nothing is selected.
        for (TreeItem tParent : pTree.getItems()) {
            Event tExpand = new Event();
            tExpand.item = tParent;
            pTree.notifyListeners(SWT.Expand, tExpand);
            for (TreeItem tItem : Stream.concat(Stream.of(tParent), Arrays.stream(tParent.getItems())).toArray(TreeItem[]::new)) {
                if (tItem.getText().equals(pText)) {
                    Event tSelect = new Event();
                    tSelect.item = tItem;
                    pTree.notifyListeners(SWT.Selection, tSelect);
                    return;
                }
            }
        }
    }

    /**
     * A port that cannot be opened (none chosen) keeps the wizard on the serial port page.
     */
    @Test
    void withoutAnOpenPortTheWizardStaysOnTheSerialPortPage() throws Exception {
        FWizardView tWizard = openFromMenu();
        try {
            for (int i = 0; i < 3; i++) {
                FTestWorkbench.press(tWizard, "Next");
            }
            // Answers the error dialog that the Next press below raises because no port can be
            // opened.
            FTestWorkbench.onShell(s -> s.getData() instanceof MessageDialog, tShell -> FTestWorkbench.press(tShell, "OK"));
            FTestWorkbench.press(tWizard, "Next");
            assertTrue(shows(tWizard, "Serial port"));
        } finally {
            tWizard.dispose();
        }
    }

    /**
     * The wizard mode profile keeps a wizard view, which the view manager restores.
     */
    @Test
    void theWizardProfileOpensTheWizard() throws Exception {
        FTestWorkbench.get();
        // the view manager keeps the profile it was started with, as after a start in wizard mode
        FApp.AppDb.setProfile(FAppProfile.createFromFile(new File("data/defaults/profiles/Default-Wizard-Mode.xml")));
        // init restores the views the profile lists, which must include a wizard.
        FViewManager.getManager().init();
        FView tWizard = FViewManager.getManager().getViews().stream().filter(v -> v instanceof FWizardView).findFirst().get();
        assertNotNull(tWizard);
        // The restored wizard opens on its "Setup wizard" page.
        assertTrue(shows(tWizard, "Setup wizard"));
        tWizard.close();
    }
}
