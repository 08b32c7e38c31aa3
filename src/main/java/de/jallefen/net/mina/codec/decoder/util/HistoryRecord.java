/*
 * Holds the mutable values of one history record plus running absolutes. Full values go in through
 * the setters, differences are added through the inc methods, and reset returns every field to 0,
 * false or null.
 */
package de.jallefen.net.mina.codec.decoder.util;

/**
 * Running state of the history decoding on a session: the values of the current record and the
 * absolute time (ms since 1970) and ECEF position that the difference records add to. A full record
 * starts again from {@link #reset()}.
 */
public class HistoryRecord {

    private long mSatCount;
    private boolean mSatFix;
    private long mSpeed;
    private long mHeading;
    private long mTimeAbs;
    private long mTimeDif;
    private long mPosAbsX;
    private long mPosAbsY;
    private long mPosAbsZ;
    private String mUserMessage;

    /**
     * Clears the absolute time and position too, so differences decoded afterwards add to zero
     * until a full record sets new values.
     */
    public void reset() {
        mSatCount = 0;
        mSatFix = false;
        mSpeed = 0;
        mHeading = 0;
        mTimeAbs = 0;
        mTimeDif = 0;
        mPosAbsX = 0;
        mPosAbsY = 0;
        mPosAbsZ = 0;
        mUserMessage = null;
    }

    public long getSatCount() {
        return mSatCount;
    }

    public void setSatCount(long pSatCount) {
        mSatCount = pSatCount;
    }

    public boolean getSatFix() {
        return mSatFix;
    }

    public void setSatFix(boolean pSatFix) {
        mSatFix = pSatFix;
    }

    public long getSpeed() {
        return mSpeed;
    }

    public void setSpeed(long pSpeed) {
        mSpeed = pSpeed;
    }

    public long getHeading() {
        return mHeading;
    }

    public long getTimeAbs() {
        return mTimeAbs;
    }

    public void setTimeAbs(long pTimeAbs) {
        mTimeAbs = pTimeAbs;
    }

    /**
     * Adds a difference to the absolute time; e.g. 1000 after setTimeAbs(5000) leaves 6000.
     */
    public void incTimeAbs(long pMillis) {
        mTimeAbs += pMillis;
    }

    public long getTimeDif() {
        return mTimeDif;
    }

    public void setTimeDif(long pTimeDif) {
        mTimeDif = pTimeDif;
    }

    public long getPosAbsX() {
        return mPosAbsX;
    }

    public void setPosAbsX(long pPosAbsX) {
        mPosAbsX = pPosAbsX;
    }

    /**
     * Adds a signed difference in the units of the absolute value: setPosAbsX(100), then
     * incPosAbsX(-3), leaves 97; Y and Z work the same way.
     */
    public void incPosAbsX(long pDif) {
        mPosAbsX += pDif;
    }

    public long getPosAbsY() {
        return mPosAbsY;
    }

    public void setPosAbsY(long pPosAbsY) {
        mPosAbsY = pPosAbsY;
    }

    public void incPosAbsY(long pDif) {
        mPosAbsY += pDif;
    }

    public long getPosAbsZ() {
        return mPosAbsZ;
    }

    public void setPosAbsZ(long pPosAbsZ) {
        mPosAbsZ = pPosAbsZ;
    }

    public void incPosAbsZ(long pDif) {
        mPosAbsZ += pDif;
    }

    public String getUserMessage() {
        return mUserMessage;
    }

    public void setUserMessage(String pUserMessage) {
        mUserMessage = pUserMessage;
    }
}
