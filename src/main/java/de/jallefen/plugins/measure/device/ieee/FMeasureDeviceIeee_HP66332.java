/*
 * Specializes the GPIB panel for an instrument with two measurement keys, voltage and current.
 * Each key maps to a unit string and to a query that getFloat sends and parses.
 */
package de.jallefen.plugins.measure.device.ieee;

import be.ac.ulb.gpib.GPIBDevice;

import de.jallefen.plugins.measure.FMeasureView;

import org.eclipse.swt.widgets.Composite;

public class FMeasureDeviceIeee_HP66332  extends FMeasureDeviceIeee {

    public FMeasureDeviceIeee_HP66332(GPIBDevice pIEEDevice, FMeasureView pMeasureView,Composite pParentComposite) {
        super(pIEEDevice,pMeasureView,pParentComposite);
    }

    public String[] getMeasureKeys() {
        return new String[] {"voltage","current"};
    }

    /**
     * Keys are compared case-insensitively; any other key yields "none".
     */
    public String getUnit(String pKey) {
        if(pKey.equalsIgnoreCase("voltage")) return "V";
        if(pKey.equalsIgnoreCase("current")) return "A";
        return "none";
    }

    @Override
    public double getMeasureValue(String pKey) {
        // The float reading widens to double. An unknown key returns 0, the same value getFloat
        // returns on a failed read.
        if(pKey.equalsIgnoreCase("voltage")) return getFloat("MEASure:VOLTage?");
        if(pKey.equalsIgnoreCase("current")) return getFloat("MEASure:CURRent?");
        return 0d;
    }
}
