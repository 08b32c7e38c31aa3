/*
 * Checks that the GNSS view fills its detail labels and draws its satellite views from NMEA
 * sentences. Each test opens a view through the "GNSS" menu and sends CR LF terminated ASCII lines
 * through a link attached to the view's first downlink. Each test then waits for the latitude
 * label to change before reading the other fields. value reads a label row by its caption, and
 * pixels renders each satellite view off screen to check whether a colour is drawn.
 */
package de.jallefen.plugins.gnss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.serialport.FLink;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FGraphicComposite;
import de.jallefen.view.widgets.FView;

import java.nio.charset.StandardCharsets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.Test;

class FGNSSPluginTest {

    /**
     * Finds the caption label by its exact text and returns the text of the sibling right after
     * it, which must be a Label; returns null if the caption is the last child of its row.
     */
    private static String value(FView pView, String pName) {
        Label tName = FTestWorkbench.find(pView, Label.class, l -> l.getText().equals(pName));
        Control[] tRow = tName.getParent().getChildren();
        // Stops one short of the end so that tRow[i + 1] always exists.
        for (int i = 0; i < tRow.length - 1; i++) {
            if (tRow[i] == tName) {
                return ((Label) tRow[i + 1]).getText();
            }
        }
        return null;
    }

    /**
     * @return how many pixels of the colour each satellite view shows
     */
    private static String pixels(FView pView, RGB pColor) {
        // Looks only at the view's direct FGraphicComposite children, writing "+" for each one
        // that shows the colour at least once and "0" otherwise, so "+0" means only the first view
        // has it.
        StringBuilder tCounts = new StringBuilder();
        for (Control tChild : pView.getChildren()) {
            if (tChild instanceof FGraphicComposite) {
                Canvas tCanvas = ((FGraphicComposite) tChild).getCanvas();
                Image tImage = new Image(tCanvas.getDisplay(), tCanvas.getSize().x, tCanvas.getSize().y);
                // The GC is disposed before the pixels are read, and the image after its ImageData
                // copy is taken, so neither leaks per call.
                GC tGC = new GC(tImage);
                tCanvas.print(tGC);
                tGC.dispose();
                ImageData tData = tImage.getImageData();
                tImage.dispose();
                int tCount = 0;
                for (int y = 0; y < tData.height; y++) {
                    for (int x = 0; x < tData.width; x++) {
                        // palette.getRGB turns the raw pixel value into a colour for both direct
                        // and indexed palettes before it is compared.
                        tCount += tData.palette.getRGB(tData.getPixel(x, y)).equals(pColor) ? 1 : 0;
                    }
                }
                tCounts.append(tCount > 0 ? "+" : "0");
            }
        }
        return tCounts.toString();
    }

    @Test
    void sentencesFillTheDetailsAndTheSatelliteViews() throws Exception {
        FTestWorkbench.get();
        // A new view is appended, so its index equals the count before the click.
        int tBefore = FViewManager.getManager().getViews().size();
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "GNSS");
        FView tView = FViewManager.getManager().getViews().get(tBefore);
        RGB tInUse = new RGB(0, 128, 0);
        RGB tNotUsed = tView.getDisplay().getSystemColor(SWT.COLOR_GRAY).getRGB();
        // With no sentences yet, neither satellite view draws the in-use green.
        assertEquals("00", pixels(tView, tInUse));

        FLink tDevice = new FLink();
        tDevice.attach(tView.getControl().getDownlinks().get(0));
        // The sentences list satellites 04, 09, 12, 17 and 23 and mark 04 and 09 as used in a 3D
        // fix. The final RMC gives 5030.0000 S and 00730.0000 W, which is 50 + 30/60 = 50.5 and 7
        // + 30/60 = 7.5, made negative for south and west. These values overrule the N and E of
        // the GGA before it.
        for (String tLine : new String[] { "$GPGSV,2,1,05,04,45,090,40,09,10,270,22,12,80,000,35,17,30,180,18*72",
                "$GPGSV,2,2,05,23,05,045,12*4A",
                "$GPGSA,A,3,04,,09,,,,,,,,,,2.1,1.2,1.7*39",
                "$GPGGA,120000.000,5030.0000,N,00730.0000,E,1,02,1.2,123.4,M,47.0,M,,*5B",
                "$GPRMC,120000.000,A,5030.0000,S,00730.0000,W,12.5,90.0,010124,,*04" }) {
            tDevice.send((tLine + "\r\n").getBytes(StandardCharsets.US_ASCII));
        }
        // The RMC is sent last, so the test waits for its latitude before reading the fields the
        // earlier sentences set.
        assertTrue(FTestWorkbench.waitFor(() -> value(tView, "Latitude").equals("-50.500000\u00b0")));
        assertEquals("-7.500000\u00b0", value(tView, "Longitude"));
        assertEquals("12:00:00", value(tView, "Time (UTC)"));
        assertEquals("valid", value(tView, "State"));
        // Two satellites, as both the GGA count and the two used entries of the GSA give.
        assertEquals("2", value(tView, "Satellites"));
        assertEquals("3D", value(tView, "Mode"));
        assertEquals("2.1 / 1.2 / 1.7", value(tView, "DOP (P/H/V)"));
        assertEquals("123.4 m", value(tView, "Altitude"));
        // Each satellite view draws at least one used satellite in green and one unused satellite
        // in the system gray.
        assertEquals("++", pixels(tView, tInUse));
        assertEquals("++", pixels(tView, tNotUsed));
        tDevice.detachAll();
        tView.close();
    }

    /**
     * A satellite cycle of one message after a fix of six satellites: the fifth and sixth fix
     * satellites (in the fix's slots 4 and 5) are still drawn as in use.
     */
    @Test
    void aShortSatelliteCycleKeepsTheFixSatellitesInUse() throws Exception {
        int tBefore = FViewManager.getManager().getViews().size();
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "GNSS");
        FView tView = FViewManager.getManager().getViews().get(tBefore);
        FLink tDevice = new FLink();
        tDevice.attach(tView.getControl().getDownlinks().get(0));
        // The GSA names six used satellites, so 09 and 12 sit at zero-based slots 4 and 5. The
        // one-message GSV then lists only those two.
        for (String tLine : new String[] { "$GPGSA,A,3,01,02,03,04,09,12,,,,,,,2.1,1.2,1.7*3A",
                "$GPGSV,1,1,02,09,10,270,22,12,80,000,35*7B",
                "$GPRMC,120000.000,A,5030.0000,S,00730.0000,W,12.5,90.0,010124,,*04" }) {
            tDevice.send((tLine + "\r\n").getBytes(StandardCharsets.US_ASCII));
        }
        assertTrue(FTestWorkbench.waitFor(() -> value(tView, "Latitude").equals("-50.500000\u00b0")));
        // Both views must show green, which holds only if 09 and 12 still count as used after the
        // short cycle.
        assertEquals("++", pixels(tView, new RGB(0, 128, 0)));
        tDevice.detachAll();
        tView.close();
    }
}
