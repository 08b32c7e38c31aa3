package de.jallefen.module.deviceserver.transmission.data.io;

import java.util.List;

/**
 * Inputs and outputs of a device: the digital states as bit strings (highest first, e.g.
 * "00000101") and the analog values.
 */
public interface IInOut {

    /**
     * For example, "00000101" has inputs 0 and 2 set, counting from the right.
     */
    String getDigitalIn();

    void setDigitalIn(String pDigitalIn);

    String getDigitalOut();

    void setDigitalOut(String pDigitalOut);

    /**
     * @return the analog values, in the order of the inputs; the list may be added to
     */
    List<Float> getAnalogValues();
}
