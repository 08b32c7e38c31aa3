/*
 * Sets 12.5 V and 0.25 A on the GPIB device at address 7 through two separate GPIBDevice objects.
 * It then opens the Measure view, picks address 7 and presses Read. The view must list both
 * readings with three decimals and their units. This expects the device state to outlast each
 * object at that address.
 */
package de.jallefen.plugins.measure;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import be.ac.ulb.gpib.GPIBDevice;

import de.jallefen.FTestWorkbench;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.junit.jupiter.api.Test;

class FMeasurePluginTest {

    @Test
    void theSuppliesVoltageAndCurrentAreShownWithTheirUnits() throws Exception {
        new GPIBDevice(7).sendCommand("VOLTage 12.5");
        new GPIBDevice(7).sendCommand("CURR 0.25");
        int tBefore = FViewManager.getManager().getViews().size();
        FTestWorkbench.clickMenu(FTestWorkbench.get().getShell(), "Measure");
        FView tView = FViewManager.getManager().getViews().get(tBefore);

        Spinner tAddress = FTestWorkbench.find(tView, Spinner.class, s -> true);
        tAddress.setSelection(7);
        // setSelection fires no event, so the Selection is sent by hand for the view to take the
        // new address.
        tAddress.notifyListeners(SWT.Selection, new Event());
        FTestWorkbench.press(tView, "Read");

        Composite tValues = FTestWorkbench.find(tView, Label.class, l -> l.getText().equals("voltage")).getParent();
        // The row must hold exactly these six labels in this order: name, value, unit for each
        // reading.
        assertArrayEquals(new String[] { "voltage", "12.500", "V", "current", "0.250", "A" },
                Arrays.stream(tValues.getChildren()).map(c -> ((Label) c).getText()).toArray());
        tView.close();
    }
}
