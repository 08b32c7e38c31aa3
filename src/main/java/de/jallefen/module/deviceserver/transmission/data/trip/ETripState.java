package de.jallefen.module.deviceserver.transmission.data.trip;

/**
 * State of a trip, with the byte a device sends for it.
 */
public enum ETripState {
    TRIP_STOP((byte) 0),
    TRIP_START((byte) 1);

    private final byte mValue;

    ETripState(byte pValue) {
        mValue = pValue;
    }

    /**
     * @return the state the device's byte stands for, or null for an unknown byte
     */
    public static ETripState getTripState(byte pValue) {
        // Linear search. A byte other than 0 or 1 gives null, so callers must check for it.
        for (ETripState tState : values()) {
            if (tState.mValue == pValue) {
                return tState;
            }
        }
        return null;
    }
}
