package de.jallefen.plugins.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.app.FApp;
import de.jallefen.app.FAppProfile;
import de.jallefen.plugins.wizard.pages.FileProcessor;
import de.jallefen.plugins.wizard.pages.SendCommandsView;
import de.jallefen.plugins.wizard.pages.StorageObject;
import de.jallefen.serialport.FPtyPair;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;
import de.jallefen.view.widgets.HtmlStyledText;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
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
        return (FWizardView) FViewManager.getManager().getViews().stream().filter(v -> v instanceof FWizardView).findFirst().get();
    }

    private static boolean shows(Composite pParent, String pText) {
        return FTestWorkbench.find(pParent, HtmlStyledText.class, t -> t.getText().equals(pText)) != null;
    }

    private static void choose(Composite pParent, String pItem) {
        Combo tCombo = FTestWorkbench.find(pParent, Combo.class, c -> true);
        tCombo.select(tCombo.indexOf(pItem));
        tCombo.notifyListeners(SWT.Selection, new Event());
    }

    private static void check(Composite pParent, String pText) {
        Button tButton = FTestWorkbench.find(pParent, Button.class, b -> b.getText().equals(pText));
        tButton.setSelection(true);
        tButton.notifyListeners(SWT.Selection, new Event());
    }

    private static boolean isOpen(String pPort) {
        return StorageObject.dictInst().get(pPort).portIsConnected();
    }

    /**
     * Welcome, manual discovery over the serial port, detection (back and on again), device
     * selection, APN read from the device and then picked from the list, and the configuration saved
     * and sent: each command answered, the port closed at the end.
     */
    @Test
    void theWizardConfiguresTheDeviceOnASerialPort() throws Exception {
        File tSaved = new File("data/wizard/wizardtest.conf");
        try (FPtyPair tPty = new FPtyPair(mFolder)) {
            assumeTrue(tPty.isListed());
            FDeviceStandIn tDevice = new FDeviceStandIn("FOX3-3G");
            tDevice.startSerial(tPty.getDeviceEnd());
            FWizardView tWizard = openFromMenu();
            try {
                assertFalse(FTestWorkbench.find(tWizard, Button.class, b -> b.getText().equals("Back")).isEnabled());
                for (int i = 0; i < 3; i++) {
                    FTestWorkbench.press(tWizard, "Next");
                }
                assertTrue(shows(tWizard, "Serial port"));
                choose(tWizard, tPty.getPortEnd());
                FTestWorkbench.press(tWizard, "Next");
                assertTrue(shows(tWizard, "FOX3-3G"));
                FTestWorkbench.press(tWizard, "Back");
                assertFalse(isOpen(tPty.getPortEnd()));
                choose(tWizard, tPty.getPortEnd());
                FTestWorkbench.press(tWizard, "Next");
                assertTrue(shows(tWizard, "FOX3-3G"));
                FTestWorkbench.press(tWizard, "Next");

                choose(tWizard, "FOX3-3G");
                FTestWorkbench.press(tWizard, "OK");
                FTestWorkbench.press(tWizard, "Next");

                check(tWizard, "Automatic Selection");
                assertEquals("internet", FTestWorkbench.find(tWizard, Combo.class, c -> true).getText());
                check(tWizard, "Manual Selection");
                choose(tWizard, "data641003");
                FTestWorkbench.press(tWizard, "OK");
                FTestWorkbench.press(tWizard, "Next");
                assertFalse(isOpen(tPty.getPortEnd()));

                FTestWorkbench.onShell(s -> s.getData() instanceof FileProcessor.FsaveAs, tShell -> {
                    check(tShell, "Save as ");
                    FTestWorkbench.find(tShell, Text.class, t -> true).setText("wizardtest");
                    choose(tShell, ".conf");
                    FTestWorkbench.press(tShell, "OK");
                });
                FTestWorkbench.press(tWizard, "Finish");
                assertTrue(Files.readString(tSaved.toPath()).contains("$PFAL,Cnf.set,GPRS.APN=data641003\n"));

                Shell tSend = Arrays.stream(Display.getDefault().getShells()).filter(s -> s.getData() instanceof SendCommandsView).findFirst().get();
                Table tTable = FTestWorkbench.find(tSend, Table.class, t -> true);
                assertTrue(FTestWorkbench.waitFor(() -> Arrays.stream(tTable.getItems()).allMatch(r -> !r.getText(1).isEmpty())
                        && !isOpen(tPty.getPortEnd())));
                TableItem tApn = Arrays.stream(tTable.getItems()).filter(r -> r.getText(0).equals("$PFAL,Cnf.set,GPRS.APN=data641003")).findFirst().get();
                assertEquals("OK", tApn.getText(1));
                tSend.close();

                FTestWorkbench.press(tWizard, "Cancel");
                assertTrue(tWizard.isDisposed());
            } finally {
                tWizard.dispose();
                tDevice.stop();
                Files.deleteIfExists(tSaved.toPath());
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
        FViewManager.getManager().init();
        FView tWizard = FViewManager.getManager().getViews().stream().filter(v -> v instanceof FWizardView).findFirst().get();
        assertNotNull(tWizard);
        assertTrue(shows(tWizard, "Setup wizard"));
        tWizard.close();
    }
}
