package de.jallefen.module.deviceserver.domain.transmission;

/**
 * A position as clients of the services see it: time (ms since 1970), fix flag, speed, latitude
 * and longitude in degrees and altitude in metres.
 */
public interface Gps {

    /**
     * Milliseconds since 1970, the same unit Instant.ofEpochMilli takes.
     */
    long getGpsTimestamp();

    boolean isFix();

    double getSpeed();

    double getLatitude();

    double getLongitude();

    double getAltitude();
}
