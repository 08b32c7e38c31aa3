/*
 * Opens the feature view and sends commands from its single-line field with the Send button,
 * reading the result from its multi-line field. The first command goes out with nothing attached.
 * The rest go through an FSerialPort on the port end of an FPtyPair, with an FDeviceStandIn on the
 * device end and the port's up link attached to the view's down link.
 */
package de.jallefen.plugins.feature;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.serialport.FPtyPair;
import de.jallefen.serialport.serial.FSerialPort;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.device.FDeviceStandIn;

class FFeaturePluginTest {

    @TempDir
    Path mFolder;

    private static String send(FView pView, String pCommand) {
        FTestWorkbench.find(pView, Text.class, t -> (t.getStyle() & SWT.SINGLE) != 0).setText(pCommand);
        FTestWorkbench.press(pView, "Send");
        // Returns the whole multi-line log, so callers match only its end or a pattern over all of
        // it.
        return FTestWorkbench.find(pView, Text.class, t -> (t.getStyle() & SWT.MULTI) != 0).getText();
    }

    @Test
    void aCommandIsSentAndItsAnswerShown() throws Exception {
        FTestWorkbench.get();
        int tBefore = FViewManager.getManager().getViews().size();
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "Feature");
        FView tView = FViewManager.getManager().getViews().get(tBefore);
        // Before any port is attached, the view reports that no device is connected.
        assertTrue(send(tView, "Cnf.get,GPRS.APN").endsWith("Not connected to a device.\n"));

        FDeviceStandIn tDevice = new FDeviceStandIn("FOX3-TEST");
        try (FPtyPair tPty = new FPtyPair(mFolder)) {
            tDevice.startSerial(tPty.getDeviceEnd());
            FSerialPort tPort = new FSerialPort();
            tPort.getSettings().setPortName(tPty.getPortEnd());
            assertTrue(tPort.openPort());
            tPort.getUpLink().attach(tView.getControl().getDownlinks().get(0));
            try {
                String tShown = send(tView, "$PFAL,Cnf.get,GPRS.APN");
                // Per the pattern, the sent line shows after "> " with an ID and a two-digit hex
                // checksum added, the device's line follows, and the answer ends with "< READY"
                // and the result.
                assertTrue(tShown.matches("(?s).*> \\$PFAL:ID\\d+,Cnf\\.get,GPRS\\.APN\\*[0-9A-F]{2}\n\\$GPRS\\.APN=internet\n< READY SUCCESS\n"), tShown);
                tShown = send(tView, "Cnf.get,NO.SUCH.KEY");
                assertTrue(tShown.endsWith("< READY ERROR\n"), tShown);
            } finally {
                tPort.closePort();
                tDevice.stop();
            }
        }
        tView.close();
    }
}
