package de.jallefen.plugins.gnss;

import de.jallefen.serialport.FLink;
import de.jallefen.serialport.FParserSeparator;
import de.jallefen.object.gps.FGpsGpgga;
import de.jallefen.object.gps.FGpsGpgsa;
import de.jallefen.object.gps.FGpsGpgsv;
import de.jallefen.object.gps.FGpsGprmc;
import de.jallefen.object.tree.FNode;
import de.jallefen.plugins.FPlugin;
import de.jallefen.plugins.FSingleViewControl;
import de.jallefen.util.FUtil;
import de.jallefen.view.FViewManager;
import de.jallefen.view.widgets.FView;

import org.eclipse.swt.graphics.Rectangle;

/**
 * The control keeps up to twelve satellites, four per GSV message, in parallel arrays where index
 * i of each array describes the same satellite.
 */
public class FGNSSControl extends FSingleViewControl
{

    // ******************************************************************
    // * MEMBERS - BEGIN
    // *

    /** Holds the GPS signal strength data parsed from the $GPGSV-Stream */
    private final int[] mSNRVector = new int[12];

    /**
     * Holds the GPS satellite ids parsed from the $GPGSV-Stream
     */
    private final int[] mSatVector = new int[12];

    /** Holds the GPS satellite elevations parsed from the $GPGSV-Stream */
    private final int[] mElvVector = new int[12];

    /** Holds the GPS satellites azimuths parsed from the $GPGSV-Stream */
    private final int[] mAziVector = new int[12];

    /** Holds the GPS satellites used to calculate a fix */
    private final int[] mGsaVector = new int[12];

    /** Holds the caches information about the satellite locations */
    private FGpsGpgsv mGPSInfo;

    /**
     * Holds the data parsed from the {@link FGpsGpgsa} sentences found in the
     * GPS stream.
     */
    private FGpsGpgsa mGpsGsa;

    /**
     * Holds the data parsed from the {@link FGpsGprmc} sentences found in the
     * GPS stream.
     */
    private FGpsGprmc mGpsRmc;

    /**
     * Holds the data parsed from the {@link FGpsGpgga} sentences found in the
     * GPS stream.
     */
    private FGpsGpgga mGpsGga;

    // *
    // * MEMEBERS - END
    // ******************************************************************

    private final FGNSSPlugin mPlugin;

    /**
     * Constructor of {@link FGNSSControl}. Sets up the NMEA downlink, creates
     * the GNSS view and adds it to the view manager.
     *
     * @param pPlugin
     *            the owning GNSS plugin
     * @param pNode
     *            saved view state, if null an empty view is created
     */
    public FGNSSControl(FPlugin pPlugin, FNode pNode)
    {
        super(pPlugin, pNode);
        // The parser objects and the downlink are set up before the view, so the view sees
        // non-null sentence holders.
        initialize();

        // setup the actual view
        mPlugin = (FGNSSPlugin) pPlugin;
        setView(new FGNSSView(this, pNode));
        FView tView = getView();
        // The counter tells apart several GNSS views; with counter 3 the caption gets " 3"
        // appended.
        tView.setCaption(tView.getCaption() + " "
                + mPlugin.getViewCounter());
        Rectangle tBounds = getView().getBounds();
        mPlugin.setViewCounter(mPlugin.getViewCounter() + 1);

        // use the initialized view
        if (pNode == null)
        {
            // Without saved state the manager places the new view itself; with saved state the
            // bounds restored by the view keep their position.
            FViewManager.getManager().addView(tView);
        }
        else
        {
            FViewManager.getManager().addView(getView(), tBounds.x, tBounds.y);
        }

    }

    private void initialize()
    {
        // create outline objects
        mGPSInfo = new FGpsGpgsv();
        mGpsGsa = new FGpsGpgsa();
        mGpsRmc = new FGpsGprmc();
        mGpsGga = new FGpsGpgga();

        // create downlinks
        addDownlink(new FLink(new FParserSeparator()
        {
            @Override
            public void useString(String pString)
            {
                // Sentence types are matched without case; only an RMC sentence refreshes the
                // view, so GSA, GSV and GGA data appear with the next RMC.
                if (pString.toUpperCase().startsWith("$GPRMC"))
                {
                    parseRmc(pString);
                    ((FGNSSView) getView()).updateDetails(getGpsRmc(),
                            getGpsGga(), getGpsGsa());
                    ((FGNSSView) getView()).updateCanvas();
                    ((FGNSSView) getView()).updateGlobCanvas();
                }
                else if (pString.toUpperCase().startsWith("$GPGSA"))
                {
                    parseGsa(pString);
                }
                else if (pString.toUpperCase().startsWith("$GPGSV"))
                {
                    parseGsv(pString);
                }
                else if (pString.toUpperCase().startsWith("$GPGGA"))
                {
                    parseGga(pString);
                }
            }
        }));

    }

    /**
     * Clear all position related data for those satellites that are not parsed
     * in this GPGSV cycle. Used for better visual representation.
     *
     * @param pMsgCount
     *            Holds the amount of GSV-Entries in each GPGSV-Stream
     */
    private void clearData(final int pMsgCount)
    {
        // Slots beyond those the current cycle fills are zeroed; with a message count of 2 slots 8
        // to 11 are cleared, and a count of 3 or more clears nothing. The fix ids of $GPGSA keep
        // their own slots and stay.
        for (int i = Math.max(0, pMsgCount * 4); i < 12; i++)
        {
            mSatVector[i] = 0;
            mElvVector[i] = 0;
            mAziVector[i] = 0;
            mSNRVector[i] = 0;
        }
    }

    /**
     * Extract GPS satellite ids, elevations, azimuths and signal strengths from
     * the NMEA $GPGSV-Stream and store them in the local vectors.
     * $GSV,2,1,08,01,40,083,46,02,17,308,41,12,07,344,39,14,22,228,45*75
     *
     * @param pSentence
     *            received GPGSV NMEA-0183 log sentence
     */
    protected void parseGsv(String pSentence)
    {
        FGpsGpgsv.parse(mGPSInfo, FUtil.getDelimitString(pSentence, ",", "*"));

        // Clearing only on the first message of a cycle keeps the entries that later messages of
        // the same cycle write.
        if (mGPSInfo.mMsgNo == 1)
        {
            clearData(mGPSInfo.mMsgCnt);
        }

        // Message numbers outside 1 to 3 would index past the twelve slots and are dropped.
        if (mGPSInfo.mMsgNo < 1 || 4 * mGPSInfo.mMsgNo > mSatVector.length)
        {
            return;
        }

        for (int i = 0; i < 4; i++)
        {
            // Message n fills slots 4(n-1) to 4(n-1)+3; message 2 writes slots 4 to 7.
            mSatVector[4 * (mGPSInfo.mMsgNo - 1) + i] = mGPSInfo.mSatID[i];
            mElvVector[4 * (mGPSInfo.mMsgNo - 1) + i] = mGPSInfo.mElevation[i];
            mAziVector[4 * (mGPSInfo.mMsgNo - 1) + i] = mGPSInfo.mAzimuth[i];
            mSNRVector[4 * (mGPSInfo.mMsgNo - 1) + i] = mGPSInfo.mSNR[i];
        }
    }

    /**
     * Extracts the ids of the satellites used for the fix from the NMEA $GPGSA
     * stream and saves a local copy of them.
     * $GPGSA,M,3,13,14,,,07,,,,,,,,5.6,2.5,5.0*39
     *
     * @param pSentence
     *            received GPGSA NMEA-0183 log sentence
     */
    protected void parseGsa(String pSentence)
    {
        FGpsGpgsa.parse(mGpsGsa, FUtil.getDelimitString(pSentence, ",", "*"));
        // All twelve ids are copied, so the parsed holder must offer at least twelve entries.
        System.arraycopy(mGpsGsa.mSatID, 0, mGsaVector, 0, 12);
    }

    /**
     * Extract the $GPRMC minimum navigation information from the NMEA-0183
     * sentence.
     *
     * $GPRMC,211503,A,4031.233,N,11357.034,W,20,0,260601,11,N*6B
     *
     * @param pSentence
     *            received NMEA-0183 log sentence
     */
    protected void parseRmc(String pSentence)
    {
        FGpsGprmc.parse(mGpsRmc, FUtil.getDelimitString(pSentence, ",", "*"));
    }

    /**
     * GNSS Fix Data. Time, position and fix related data for a GPS receiver.
     *
     * <PRE>
     *
     * eg1. $GPGGA,160012.71,11101.4937,N,12401.8407,W,2,10,1.2,27.0,M,-
     * 34.2,M,2.0,0031*4F eg2. $GPGGA,160012.71,11101.4937,N,12401.8407,W,2,10,1.2,27.0,M,-
     * 34.2,M,2.0,0031*4F
     *
     * 1 160012.71 UTC of Position 2 11101.4937,N Latitude 11 degrees 01.4937 minutes 3 12401.8407,W
     * Longitude 124 degrees 01.8407' 4 2 Fix quality: 0 = invalid 1 = GPS fix 2 = DGPS fix 5 10
     * Number of satellites being tracked 6 1.2 Horizontal dilution of position 7 27.0 Altitude,
     * meters, above mean sea level 8 M 9 -34.2 Height of geoid (mean sea level) above WGS84 ellipsoid 10
     * M 11 2.0 time in seconds since last DGPS update 12 0031 DGPS station ID number 13 *47 the
     * checksum data, always begins with *
     *
     * </PRE>
     *
     * @param pSentence
     *            received GPGGA NMEA-0183 log sentence
     */
    protected void parseGga(String pSentence)
    {
        FGpsGpgga.parse(mGpsGga, FUtil.getDelimitString(pSentence, ",", "*"));
    }

    /**
     * Gets the value of gPSInfo
     *
     * @return the value of gPSInfo
     */
    public final synchronized FGpsGpgsv getGPSInfo()
    {
        return mGPSInfo;
    }

    /**
     * Sets the value of gPSInfo
     *
     * @param pInfo
     *            Value to assign to gPSInfo
     */
    public final synchronized void setGPSInfo(FGpsGpgsv pInfo)
    {
        mGPSInfo = pInfo;
    }

    /**
     * Gets the value of gPSGpgsa
     *
     * @return the value of gPSGpgsa
     */
    public final synchronized FGpsGpgsa getGpsGsa()
    {
        return mGpsGsa;
    }

    /**
     * Sets the value of gPSGpgsa
     *
     * @param pGpsGsa
     *            Value to assign to gPSGpgsa
     */
    public final synchronized void setGpsGsa(FGpsGpgsa pGpsGsa)
    {
        mGpsGsa = pGpsGsa;
    }

    /**
     * Gets the value of gPSGprmc
     *
     * @return the value of gPSGprmc
     */
    public final synchronized FGpsGprmc getGpsRmc()
    {
        return mGpsRmc;
    }

    /**
     * Sets the value of gPSGprmc
     *
     * @param pGpsRmc
     *            Value to assign to gPSGprmc
     */
    public final synchronized void setGpsRmc(FGpsGprmc pGpsRmc)
    {
        mGpsRmc = pGpsRmc;
    }

    /**
     * Gets the value of gPSGpgga
     *
     * @return the value of gPSGpgga
     */
    public final synchronized FGpsGpgga getGpsGga()
    {
        return mGpsGga;
    }

    /**
     * Sets the value of gPSGpgga
     *
     * @param pGpsGga
     *            Value to assign to gPSGpgga
     */
    public final synchronized void setGpsGga(FGpsGpgga pGpsGga)
    {
        mGpsGga = pGpsGga;
    }

    /*-----------------------------------------------------------------------------*/
    /* satIsInUse() */
    /*-----------------------------------------------------------------------------*/

    /**
     * Checks if a local copy of satellite id's parsed from NMEA 0183 $GPGSA
     * stream exists. If yes, checks if input PRN is in that list, i.e. a
     * satellite used for the fix. Returns true in this case and false if not.
     *
     * @param pPrn
     *            the satellite ID
     * @return <ul>
     *         <li><b>true</b> if in use</li>
     *         <li><b>false</b> if not</li>
     *         </ul>
     */
    public boolean satIsInUse(int pPrn)
    {
        if (mGsaVector != null)
        {
            for (int i = 0; i < 12; i++)
            {
                // Ids of zero or less never match, since empty slots hold zero.
                if (pPrn > 0)
                {
                    if (mGsaVector[i] == pPrn)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Gets value of SNRVector
     *
     * @return the value of SNRVector
     */
    public final synchronized int[] getSNRVector()
    {
        return mSNRVector;
    }

    /**
     * Gets value of satVector
     *
     * @return the value of satVector
     */
    public final synchronized int[] getSatVector()
    {
        return mSatVector;
    }

    /**
     * Gets the value of elvVector
     *
     * @return the value of elvVector
     */
    public final synchronized int[] getElvVector()
    {
        return mElvVector;
    }

    /**
     * Gets the value of aziVector
     *
     * @return the value of aziVector
     */
    public final synchronized int[] getAziVector()
    {
        return mAziVector;
    }

    /**
     * Gets the value of gsaVector
     *
     * @return the value of gsaVector
     */
    public final synchronized int[] getGsaVector()
    {
        return mGsaVector;
    }

    /**
     * Clear all parsed data in order to avoid rendering and other problems
     * with old values.
     */
    void resetValues()
    {
        // New holders replace the old ones, so earlier references held elsewhere keep their old
        // values.
        mGPSInfo = new FGpsGpgsv();
        mGpsGsa = new FGpsGpgsa();
        mGpsRmc = new FGpsGprmc();
        mGpsGga = new FGpsGpgga();
        for (int i = 0; i < mSatVector.length; i++)
        {
            mSNRVector[i] = 0;
            mElvVector[i] = 0;
            mAziVector[i] = 0;
            mGsaVector[i] = 0;
            mSatVector[i] = 0;
        }
    }
}
