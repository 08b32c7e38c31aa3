/*
 * Checks that $GPNET and $GPGSM sentences sent to the Networks view fill its NETWORK, WIFI, BLE
 * and Cellular groups. values finds a group by the button whose text ends with a space and the
 * group name. It then reads the value labels of the group's expanded area, joined with "|".
 */
package de.jallefen.plugins.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.serialport.FLink;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FCompoundGroup;
import de.jallefen.view.widgets.FView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.Test;

class FNETPluginTest {

    /**
     * @return the value labels of the group, in their order
     */
    private static String values(FView pView, String pGroup) {
        FCompoundGroup tGroup = FTestWorkbench.find(pView, FCompoundGroup.class,
                g -> FTestWorkbench.find(g, Button.class, b -> b.getText().endsWith(" " + pGroup)) != null);
        Control[] tCells = tGroup.getCompositeExpanded().getChildren();
        List<String> tValues = new ArrayList<>();
        // The cells alternate caption and value labels, so the odd indexes 1, 3, 5, and so on are
        // the values.
        for (int i = 1; i < tCells.length; i += 2) {
            tValues.add(((Label) tCells[i]).getText());
        }
        return String.join("|", tValues);
    }

    @Test
    void netAndGsmSentencesFillTheGroups() throws Exception {
        FTestWorkbench.get();
        int tBefore = FViewManager.getManager().getViews().size();
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "Networks");
        FView tView = FViewManager.getManager().getViews().get(tBefore);
        FLink tDevice = new FLink();
        tDevice.attach(tView.getControl().getDownlinks().get(0));

        // The fields map in order: online to NETWORK; connected, HomeNet, WPA2, 6 and -51 to
        // WIFI's five values; advertising to BLE.
        tDevice.send("$GPNET,online,connected,HomeNet,WPA2,6,-51,advertising*65\r\n".getBytes(StandardCharsets.US_ASCII));
        assertTrue(FTestWorkbench.waitFor(() -> values(tView, "NETWORK").equals("online")));
        assertEquals("connected|HomeNet|WPA2|6|-51", values(tView, "WIFI"));
        assertEquals("advertising", values(tView, "BLE"));
        Label tBle = FTestWorkbench.find(tView, Label.class, l -> l.getText().equals("advertising"));
        // The label must be at least as wide as its preferred width, or its text is cut off.
        assertTrue(tBle.getSize().x >= tBle.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, "the BLE state is cut");
        // Before any $GPGSM, the first cellular value shows "--" and the other five show
        // "Unknown".
        assertEquals("--|Unknown|Unknown|Unknown|Unknown|Unknown", values(tView, "Cellular"));

        // an empty field reads "--"
        tDevice.send("$GPGSM,registered,Telco,,1A2B,LTE,-71*61\r\n".getBytes(StandardCharsets.US_ASCII));
        assertTrue(FTestWorkbench.waitFor(() -> values(tView, "Cellular").equals("registered|Telco|--|1A2B|LTE|-71")));
        // The $GPGSM sentence must leave the NETWORK group as it was.
        assertEquals("online", values(tView, "NETWORK"));
        tDevice.detachAll();
        tView.close();
    }
}
