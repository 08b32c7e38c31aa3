package de.jallefen.object.gps;

/**
 * One message of a $GPGSV cycle, four satellites in view at most:
 * $GPGSV,message count,message number,satellites in view,4 x (id,elevation,azimuth,SNR)
 */
public class FGpsGpgsv {

    public int mMsgCnt;

    public int mMsgNo;

    public int mSatsInView;

    /**
     * Four entries, because one message carries at most four satellites.
     */
    public int[] mSatID = new int[4];

    public int[] mElevation = new int[4];

    public int[] mAzimuth = new int[4];

    public int[] mSNR = new int[4];

    /**
     * Fills pGsv from the fields of a $GPGSV sentence; entries the message does not hold are 0.
     */
    public static void parse(FGpsGpgsv pGsv, String[] pFields) {
        pGsv.mMsgCnt = FNmeaFields.toInt(pFields, 1);
        pGsv.mMsgNo = FNmeaFields.toInt(pFields, 2);
        pGsv.mSatsInView = FNmeaFields.toInt(pFields, 3);
        for (int i = 0; i < 4; i++) {
            // The four values of satellite i start at field 4 + 4i, so i = 2 reads fields 12 to
            // 15. A message with fewer satellites leaves the rest at 0.
            pGsv.mSatID[i] = FNmeaFields.toInt(pFields, 4 + 4 * i);
            pGsv.mElevation[i] = FNmeaFields.toInt(pFields, 5 + 4 * i);
            pGsv.mAzimuth[i] = FNmeaFields.toInt(pFields, 6 + 4 * i);
            pGsv.mSNR[i] = FNmeaFields.toInt(pFields, 7 + 4 * i);
        }
    }
}
