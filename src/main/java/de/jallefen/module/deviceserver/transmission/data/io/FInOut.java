/*
 * Holds a transmission's digital input and output bit strings, null until set, and its analog
 * values, which are filled by adding to the list getAnalogValues returns.
 */
package de.jallefen.module.deviceserver.transmission.data.io;

import java.util.ArrayList;
import java.util.List;

/**
 * Inputs and outputs of a transmission.
 */
public class FInOut implements IInOut {

    private String mDigitalIn;
    private String mDigitalOut;
    /**
     * Final and created empty, so getAnalogValues never returns null.
     */
    private final List<Float> mAnalogValues = new ArrayList<>();

    @Override
    public String getDigitalIn() {
        return mDigitalIn;
    }

    @Override
    public void setDigitalIn(String pDigitalIn) {
        mDigitalIn = pDigitalIn;
    }

    @Override
    public String getDigitalOut() {
        return mDigitalOut;
    }

    @Override
    public void setDigitalOut(String pDigitalOut) {
        mDigitalOut = pDigitalOut;
    }

    @Override
    public List<Float> getAnalogValues() {
        return mAnalogValues;
    }
}
