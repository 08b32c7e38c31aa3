package de.jallefen.object.gps;

/**
 * Satellites used for the fix and the dilution of precision, from a $GPGSA sentence:
 * $GPGSA,mode,fix (1 none, 2 2D, 3 3D),12 satellite ids,PDOP,HDOP,VDOP
 */
public class FGpsGpgsa {

    /** 1 no fix, 2 2D, 3 3D */
    public int mFix;

    /** ids of the satellites used, 0 in unused slots */
    public int[] mSatID = new int[12];

    public double mPdop;

    public double mHdop;

    public double mVdop;

    /**
     * Fills pGsa from the fields of a $GPGSA sentence.
     */
    public static void parse(FGpsGpgsa pGsa, String[] pFields) {
        pGsa.mFix = FNmeaFields.toInt(pFields, 2);
        for (int i = 0; i < 12; i++) {
            // Satellite ids occupy fields 3 to 14. Empty slots read as 0, so 0 marks an unused
            // slot.
            pGsa.mSatID[i] = FNmeaFields.toInt(pFields, 3 + i);
        }
        // The DOP values follow the twelve id fields, at 15, 16 and 17.
        pGsa.mPdop = FNmeaFields.toDouble(pFields, 15);
        pGsa.mHdop = FNmeaFields.toDouble(pFields, 16);
        pGsa.mVdop = FNmeaFields.toDouble(pFields, 17);
    }
}
