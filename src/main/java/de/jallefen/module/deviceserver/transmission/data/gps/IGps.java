package de.jallefen.module.deviceserver.transmission.data.gps;

import de.jallefen.module.deviceserver.domain.transmission.Gps;

/**
 * A GPS fix: time (ms since 1970), fix flag, heading, speed and the position in degrees and metres.
 */
public interface IGps extends Gps {

    long getGpsTimestamp();

    void setGpsTimestamp(long pGpsTimestamp);

    boolean isFix();

    /**
     * The flag is set apart from the position: setting latitude or longitude leaves it unchanged.
     */
    void setFix(boolean pFix);

    void setHeading(double pHeading);

    double getSpeed();

    void setSpeed(double pSpeed);

    double getLatitude();

    void setLatitude(double pLatitude);

    double getLongitude();

    void setLongitude(double pLongitude);

    double getAltitude();

    void setAltitude(double pAltitude);
}
