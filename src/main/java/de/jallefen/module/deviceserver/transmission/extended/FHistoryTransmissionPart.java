/*
 * Holds one decoded history record; each create method makes a new holder, stores it and returns
 * it for the decoder to fill, and the matching getter returns null until then.
 */
package de.jallefen.module.deviceserver.transmission.extended;

import de.jallefen.module.deviceserver.transmission.FTransmission;
import de.jallefen.module.deviceserver.transmission.data.gps.FGps;
import de.jallefen.module.deviceserver.transmission.data.gps.IGps;
import de.jallefen.module.deviceserver.transmission.data.io.FInOut;
import de.jallefen.module.deviceserver.transmission.data.io.IInOut;
import de.jallefen.module.deviceserver.transmission.data.trip.FTripData;

/**
 * One record of a history transmission: its GPS data, inputs/outputs, trip data and user message.
 * The content flags tell which GPS values it carries (8 time/fix/heading, 2 speed, 1 lat/lon, 4
 * altitude).
 */
public class FHistoryTransmissionPart extends FTransmission {

    private IGps mGps;
    private IInOut mInOut;
    private FTripData mTripData;
    private String mUserMessage;
    /**
     * Flags are OR-ed in by addContent and never cleared: adding 8 and then 2 leaves 10.
     */
    private short mContent;

    /**
     * A second call replaces the stored GPS data with a new empty one; a holder obtained earlier
     * keeps its values but getGps no longer returns it.
     */
    public IGps createGps() {
        mGps = new FGps();
        return mGps;
    }

    public IGps getGps() {
        return mGps;
    }

    public IInOut createInOut() {
        mInOut = new FInOut();
        return mInOut;
    }

    public IInOut getInOut() {
        return mInOut;
    }

    public FTripData createTripData() {
        mTripData = new FTripData();
        return mTripData;
    }

    public FTripData getTripData() {
        return mTripData;
    }

    public void addContent(short pContent) {
        mContent |= pContent;
    }

    public short getContent() {
        return mContent;
    }

    public void setUserMessage(String pUserMessage) {
        mUserMessage = pUserMessage;
    }

    public String getUserMessage() {
        return mUserMessage;
    }
}
