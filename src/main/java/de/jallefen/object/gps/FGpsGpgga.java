package de.jallefen.object.gps;

/**
 * Fix data of a $GPGGA sentence:
 * $GPGGA,time,lat,N|S,long,E|W,quality,satellites,HDOP,altitude,M,geoid,M,...
 */
public class FGpsGpgga {

    /** 0 invalid, 1 GPS fix, 2 DGPS fix */
    public int mQuality;

    /** satellites used for the fix */
    public int mSatellites;

    /**
     * Horizontal dilution of precision, from field 8.
     */
    public double mHdop;

    /** altitude above mean sea level in meters */
    public double mAltitude;

    /**
     * Fills pGga from the fields of a $GPGGA sentence.
     */
    public static void parse(FGpsGpgga pGga, String[] pFields) {
        // Field indexes count the $GPGGA tag as 0. Missing or unparsable fields become 0.
        pGga.mQuality = FNmeaFields.toInt(pFields, 6);
        pGga.mSatellites = FNmeaFields.toInt(pFields, 7);
        pGga.mHdop = FNmeaFields.toDouble(pFields, 8);
        pGga.mAltitude = FNmeaFields.toDouble(pFields, 9);
    }
}
