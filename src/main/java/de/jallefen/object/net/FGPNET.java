package de.jallefen.object.net;

/**
 * Network state of a device, filled from two sentences:
 * $GPNET,network state,WiFi state,SSID,type,channel,signal,BLE state
 * $GPGSM,cellular state,provider,info,cell id,RAT,signal
 * A field that a sentence leaves empty reads "--". Values start as the view shows them.
 */
public class FGPNET {

    public String mNETState = "--";

    public String mCELLState = "--";
    public String mCELLProvider = "Unknown";
    public String mCELLInfo = "Unknown";
    public String mCELLID = "Unknown";
    public String mCELLRat = "Unknown";
    public String mCELLSignal = "Unknown";

    public String mWIFIState = "--";
    public String mWIFISsid = "--";
    public String mWIFIType = "--";
    public String mWIFIChannel = "--";
    public String mWIFISignal = "--";

    public String mBLEState = "--";

    /**
     * Fills the network, WiFi and BLE values from the fields of a $GPNET sentence.
     */
    public static void parse(FGPNET pNet, String[] pFields) {
        // Only fields 1 to 7 are read; field 0 is the $GPNET tag. Every call overwrites all seven
        // values.
        pNet.mNETState = field(pFields, 1);
        pNet.mWIFIState = field(pFields, 2);
        pNet.mWIFISsid = field(pFields, 3);
        pNet.mWIFIType = field(pFields, 4);
        pNet.mWIFIChannel = field(pFields, 5);
        pNet.mWIFISignal = field(pFields, 6);
        pNet.mBLEState = field(pFields, 7);
    }

    /**
     * Fills the cellular values from the fields of a $GPGSM sentence.
     */
    public static void parseGSM(FGPNET pNet, String[] pFields) {
        // Each call overwrites all six cellular values. Fields the sentence lacks become "--", not
        // "Unknown".
        pNet.mCELLState = field(pFields, 1);
        pNet.mCELLProvider = field(pFields, 2);
        pNet.mCELLInfo = field(pFields, 3);
        pNet.mCELLID = field(pFields, 4);
        pNet.mCELLRat = field(pFields, 5);
        pNet.mCELLSignal = field(pFields, 6);
    }

    private static String field(String[] pFields, int pIndex) {
        // A missing, empty or blank field becomes "--". Any other field is stored trimmed.
        return pIndex < pFields.length && pFields[pIndex].trim().length() > 0 ? pFields[pIndex].trim() : "--";
    }
}
