package de.jallefen.module.deviceserver.transmission.data.trip;

/**
 * Trip data of a transmission: the trip's state, its distance and its duration as the device sends
 * them.
 */
public class FTripData {

    /**
     * null until set. ETripState.getTripState returns null for an unknown byte, so null can come
     * from there too.
     */
    private ETripState mTripState;
    /**
     * Distance and duration are kept as plain ints; nothing here converts them.
     */
    private int mDistance;
    private int mDuration;

    public ETripState getTripState() {
        return mTripState;
    }

    public void setTripState(ETripState pTripState) {
        mTripState = pTripState;
    }

    public int getDistance() {
        return mDistance;
    }

    public void setDistance(int pDistance) {
        mDistance = pDistance;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int pDuration) {
        mDuration = pDuration;
    }
}
