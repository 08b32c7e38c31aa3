/*
 * Exercises the firmware upload view. Before each test it opens the view from the menu and
 * attaches its down link to an FSerialPort on the port end of a new FPtyPair; after each test it
 * tears all of that down. Tests set spinners found by the label before them, write a file into the
 * temp folder, press Start, and wait for the result label whose text begins with "Upload". They
 * cover the layout at the opening size, a full upload checked against a CRC32, a timeout after
 * retries, abort, and the session key.
 */
package de.jallefen.plugins.firmware2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.serialport.FPtyPair;
import de.jallefen.serialport.serial.FSerialPort;
import de.jallefen.view.FViewManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.CRC32;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.device.FDeviceStandIn;

/**
 * The firmware upload window, its link attached to a serial port whose other end (a socat
 * pty pair) is the device stand-in, or nothing for a silent device.
 */
class FFirmwarePluginTest {

    @TempDir
    Path mFolder;

    /**
     * Created in openTheViewOnAPort and released in close. mDevice stays null unless a test starts
     * a device, and only then is it stopped.
     */
    private FPtyPair mPty;
    private FSerialPort mPort;
    private FDeviceStandIn mDevice;
    private FFirmwareView mView;

    @BeforeEach
    void openTheViewOnAPort() throws Exception {
        int tBefore = FViewManager.getManager().getViews().size();
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "Firmware upload");
        mView = (FFirmwareView) FViewManager.getManager().getViews().get(tBefore);
        mPty = new FPtyPair(mFolder);
        mPort = new FSerialPort();
        mPort.getSettings().setPortName(mPty.getPortEnd());
        assertTrue(mPort.openPort());
        mView.getControl().getDownlinks().get(0).attach(mPort.getUpLink());
    }

    @AfterEach
    void close() throws Exception {
        mView.close();
        mPort.closePort();
        if (mDevice != null) {
            mDevice.stop();
        }
        mPty.close();
    }

    private void set(String pCaption, int pValue) {
        Label tLabel = FTestWorkbench.find(mView, Label.class, l -> l.getText().equals(pCaption));
        Control[] tControls = tLabel.getParent().getChildren();
        // The spinner is taken as the sibling right after the label with the given caption, so
        // each such label must be followed directly by its spinner.
        Spinner tSpinner = (Spinner) tControls[Arrays.asList(tControls).indexOf(tLabel) + 1];
        tSpinner.setSelection(pValue);
        tSpinner.notifyListeners(SWT.Modify, new Event());
    }

    private String start(byte[] pFile) throws Exception {
        Path tFile = mFolder.resolve("firmware.bin");
        Files.write(tFile, pFile);
        // The first Text in the view is the file path field.
        FTestWorkbench.find(mView, Text.class, t -> true).setText(tFile.toString());
        FTestWorkbench.press(mView, "Start");
        return tFile.toString();
    }

    private Label result() {
        // Returns null until a label starting with "Upload" appears, which is how the tests wait
        // for the end of an upload.
        return FTestWorkbench.find(mView, Label.class, l -> l.getText().startsWith("Upload"));
    }

    /**
     * The progress bar and the result below Start and Abort show at the size the
     * window opens with.
     */
    @Test
    void theProgressAndTheResultShowAtTheOpeningSize() {
        Rectangle tArea = mView.getClientArea();
        for (Control tControl : new Control[] {FTestWorkbench.find(mView, ProgressBar.class, p -> true),
                FTestWorkbench.find(mView, Label.class, l -> l.getParent() == mView)}) {
            Rectangle tBounds = tControl.getBounds();
            // Each control must have some height, with its bottom row inside the client area, so
            // it is neither collapsed nor cut off.
            assertTrue(tBounds.height > 0 && tArea.contains(tBounds.x, tBounds.y + tBounds.height - 1), tBounds + " in " + tArea);
        }
    }

    @Test
    void aFileIsUploadedInPacketsAndTheDeviceConfirmsItWhole() throws Exception {
        mDevice = new FDeviceStandIn("FOX3-TEST");
        mDevice.startSerial(mPty.getDeviceEnd());
        byte[] tFile = new byte[2500];
        // Seed 9 gives the same 2500 bytes on every run. With 1000-byte packets, that file fills
        // 1000, 1000 and 500 bytes.
        new Random(9).nextBytes(tFile);
        CRC32 tCrc = new CRC32();
        tCrc.update(tFile);
        set("Packet size (bytes)", 1000);
        set("Slots", 2);

        start(tFile);
        assertTrue(FTestWorkbench.waitFor(() -> result() != null));
        // %08X prints the CRC32 as eight uppercase hex digits, the form the view reports. The
        // progress bar ends at the byte count.
        assertEquals(String.format("Upload complete: 2500 bytes, checksum %08X confirmed by the device", tCrc.getValue()),
                result().getText());
        assertEquals(2500, FTestWorkbench.find(mView, ProgressBar.class, p -> true).getSelection());
    }

    @Test
    void aSilentDeviceTimesOutAfterTheRetries() throws Exception {
        set("Timeout (ms)", 200);
        set("Retries", 2);
        // With a 200 ms timeout and 2 retries, the first try plus two retries take at least 3 ×
        // 200 = 600 ms.
        long tStart = System.currentTimeMillis();
        start(new byte[10]);
        assertTrue(FTestWorkbench.waitFor(() -> result() != null));
        assertTrue(System.currentTimeMillis() - tStart >= 600);
        assertEquals("Upload failed: timeout, no answer to Upload.start after 2 retries", result().getText());
    }

    @Test
    void abortStopsTheUpload() throws Exception {
        FFirmwareControl tControl = (FFirmwareControl) mView.getControl();
        start(new byte[10]);
        // Abort is pressed only once the control reports that it is running. Afterwards the
        // control must be both stopped and marked aborted.
        assertTrue(FTestWorkbench.waitFor(tControl::isRunning));
        FTestWorkbench.press(mView, "Abort");
        assertTrue(FTestWorkbench.waitFor(() -> result() != null));
        assertEquals("Upload aborted", result().getText());
        assertFalse(tControl.isRunning());
        assertTrue(tControl.isAborted());
    }

    /**
     * The session over the window's link is known by one key for its whole life.
     */
    @Test
    void theLinkSessionKeepsOneKey() {
        FLinkSession tSession = new FLinkSession(((FFirmwareControl) mView.getControl()).getLink());
        // Two calls on the same session must return equal keys.
        assertEquals(tSession.getSessionKey(), tSession.getSessionKey());
    }
}
