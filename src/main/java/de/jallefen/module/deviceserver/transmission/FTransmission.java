package de.jallefen.module.deviceserver.transmission;

/**
 * Base of the transmissions: keeps the device's IMEI, the valid flag and the time of arrival (ms
 * since 1970).
 */
public class FTransmission implements ITransmission {

    private long mImei;
    /**
     * False until setValid(true).
     */
    private boolean mValid;
    /**
     * 0 until set. The session sets it when an answer header arrives.
     */
    private long mTransmissionTimestamp;

    @Override
    public long getImei() {
        return mImei;
    }

    public void setImei(long pImei) {
        mImei = pImei;
    }

    public boolean isValid() {
        return mValid;
    }

    public void setValid(boolean pValid) {
        mValid = pValid;
    }

    public long getTransmissionTimestamp() {
        return mTransmissionTimestamp;
    }

    public void setTransmissionTimestamp(long pTransmissionTimestamp) {
        mTransmissionTimestamp = pTransmissionTimestamp;
    }
}
