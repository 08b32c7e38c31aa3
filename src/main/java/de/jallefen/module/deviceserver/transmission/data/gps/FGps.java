/*
 * Plain holder of one GPS fix's values, written and read through the IGps accessors, with every
 * field at zero or false until its setter runs.
 */
package de.jallefen.module.deviceserver.transmission.data.gps;

/**
 * GPS data of a transmission.
 */
public class FGps implements IGps {

    private long mGpsTimestamp;
    /**
     * False until setFix runs, so a freshly created FGps reports no fix.
     */
    private boolean mFix;
    private double mHeading;
    private double mSpeed;
    /**
     * Latitude, longitude and altitude start at 0.0, the same values as a real position on the
     * equator at sea level, so these fields alone cannot tell an unset position from that one.
     */
    private double mLatitude;
    private double mLongitude;
    private double mAltitude;

    @Override
    public long getGpsTimestamp() {
        return mGpsTimestamp;
    }

    @Override
    public void setGpsTimestamp(long pGpsTimestamp) {
        mGpsTimestamp = pGpsTimestamp;
    }

    @Override
    public boolean isFix() {
        return mFix;
    }

    @Override
    public void setFix(boolean pFix) {
        mFix = pFix;
    }

    @Override
    public void setHeading(double pHeading) {
        mHeading = pHeading;
    }

    @Override
    public double getSpeed() {
        return mSpeed;
    }

    @Override
    public void setSpeed(double pSpeed) {
        mSpeed = pSpeed;
    }

    @Override
    public double getLatitude() {
        return mLatitude;
    }

    @Override
    public void setLatitude(double pLatitude) {
        mLatitude = pLatitude;
    }

    @Override
    public double getLongitude() {
        return mLongitude;
    }

    @Override
    public void setLongitude(double pLongitude) {
        mLongitude = pLongitude;
    }

    @Override
    public double getAltitude() {
        return mAltitude;
    }

    @Override
    public void setAltitude(double pAltitude) {
        mAltitude = pAltitude;
    }
}
