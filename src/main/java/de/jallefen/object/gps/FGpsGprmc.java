package de.jallefen.object.gps;

/**
 * Recommended minimum data of a $GPRMC sentence:
 * $GPRMC,time,state,lat,N|S,long,E|W,speed (knots),course,date,...
 */
public class FGpsGprmc {

    /** UTC time hhmmss.sss */
    public String mTime = "";

    /** "A" valid fix, "V" invalid */
    public String mState = "";

    /** latitude in decimal degrees, negative south */
    public double mLatDeg;

    /** longitude in decimal degrees, negative west */
    public double mLongDeg;

    /** speed over ground in knots */
    public double mSpeed;

    /** course over ground in degrees */
    public double mCourse;

    /** date ddmmyy */
    public String mDate = "";

    /**
     * Fills pRmc from the fields of a $GPRMC sentence.
     */
    public static void parse(FGpsGprmc pRmc, String[] pFields) {
        // Text fields missing from the sentence become "", never null.
        pRmc.mTime = FNmeaFields.text(pFields, 1);
        pRmc.mState = FNmeaFields.text(pFields, 2);
        // Latitude is at 3 with N/S at 4, and longitude at 5 with E/W at 6. toDegrees reads the
        // hemisphere from the next field.
        pRmc.mLatDeg = FNmeaFields.toDegrees(pFields, 3);
        pRmc.mLongDeg = FNmeaFields.toDegrees(pFields, 5);
        pRmc.mSpeed = FNmeaFields.toDouble(pFields, 7);
        pRmc.mCourse = FNmeaFields.toDouble(pFields, 8);
        pRmc.mDate = FNmeaFields.text(pFields, 9);
    }
}
