/*
 * Displays satellite data in two ways: labels filled from one set of RMC, GGA and GSA sentences,
 * and two canvases that read the control's satellite vectors each time they paint. updateDetails,
 * updateCanvas and updateGlobCanvas post their work to the SWT display thread and drop it if the
 * target widget is disposed. The id, elevation, azimuth and SNR vectors are read at the same index
 * i, so they are used as parallel arrays, and an id of 0 or less marks an empty slot that is not
 * drawn. Satellites the control reports as in use are filled dark green, the others gray.
 */
package de.jallefen.plugins.gnss;

import de.jallefen.app.swt.FSwtApp;
import de.jallefen.object.gps.FGpsGpgga;
import de.jallefen.object.gps.FGpsGpgsa;
import de.jallefen.object.gps.FGpsGprmc;
import de.jallefen.object.tree.FNode;
import de.jallefen.project.workbench.util.FColors;
import de.jallefen.view.widgets.FGraphicComposite;
import de.jallefen.view.widgets.FSimpleView;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Shows the fix details of the last $GPRMC/$GPGGA/$GPGSA sentences, the satellites in view on a
 * sky plot (elevation, azimuth) and their signal strengths as bars; the satellites used for the
 * fix are drawn green, the others gray. The update methods may be called from the link's thread.
 */
public class FGNSSView extends FSimpleView {

    private Label mTime;
    private Label mDate;
    private Label mState;
    private Label mLatitude;
    private Label mLongitude;
    private Label mSpeed;
    private Label mCourse;
    private Label mQuality;
    private Label mSatellites;
    private Label mFix;
    private Label mDop;
    private Label mAltitude;

    private FGraphicComposite mGlobCanvas;
    private FGraphicComposite mSnrCanvas;

    public FGNSSView(FGNSSControl pControl, FNode pSaved) {
        super(pControl, pSaved, SWT.SHELL_TRIM);
        setText("GNSS Details");

        // Only a new window records its plugin and create action; a restored one has them.
        if (pSaved == null) {
            getConfigNode().putProperty("plugin", pControl.getPlugin().getName());
            getConfigNode().putProperty("create", "gnss_show");
        }
    }

    @Override
    protected void createContents() {
        setLayout(new GridLayout(2, false));

        Group tDetails = new Group(this, SWT.NONE);
        tDetails.setText("Fix");
        tDetails.setLayout(new GridLayout(2, false));
        tDetails.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
        mTime = addDetail(tDetails, "Time (UTC)");
        mDate = addDetail(tDetails, "Date");
        mState = addDetail(tDetails, "State");
        mLatitude = addDetail(tDetails, "Latitude");
        mLongitude = addDetail(tDetails, "Longitude");
        mSpeed = addDetail(tDetails, "Speed");
        mCourse = addDetail(tDetails, "Course");
        mQuality = addDetail(tDetails, "Quality");
        mSatellites = addDetail(tDetails, "Satellites");
        mFix = addDetail(tDetails, "Mode");
        mDop = addDetail(tDetails, "DOP (P/H/V)");
        mAltitude = addDetail(tDetails, "Altitude");

        mGlobCanvas = new FGraphicComposite(this, SWT.BORDER);
        GridData tData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tData.widthHint = 220;
        tData.heightHint = 220;
        mGlobCanvas.setLayoutData(tData);
        mGlobCanvas.makeCanvas(true, this::paintGlob);

        mSnrCanvas = new FGraphicComposite(this, SWT.BORDER);
        tData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        tData.heightHint = 120;
        mSnrCanvas.setLayoutData(tData);
        mSnrCanvas.makeCanvas(true, this::paintSnr);

        pack();
    }

    private static Label addDetail(Group pGroup, String pName) {
        new Label(pGroup, SWT.NONE).setText(pName);
        Label tValue = new Label(pGroup, SWT.NONE);
        tValue.setText("--");
        tValue.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        ((GridData) tValue.getLayoutData()).widthHint = 130;
        return tValue;
    }

    /**
     * Shows the fix details of the given sentences.
     */
    public void updateDetails(final FGpsGprmc pRmc, final FGpsGpgga pGga, final FGpsGpgsa pGsa) {
        FSwtApp.SwtApp.getDisplay().asyncExec(() -> {
            if (isDisposed()) {
                return;
            }
            mTime.setText(split(pRmc.mTime, ":"));
            mDate.setText(split(pRmc.mDate, "."));
            // Only status "A" (any case) counts as valid; every other letter shows as invalid.
            mState.setText(pRmc.mState.equalsIgnoreCase("A") ? "valid" : "invalid");
            // Locale.ROOT keeps a dot as the decimal separator whatever the user's locale.
            mLatitude.setText(String.format(Locale.ROOT, "%.6f\u00b0", pRmc.mLatDeg));
            mLongitude.setText(String.format(Locale.ROOT, "%.6f\u00b0", pRmc.mLongDeg));
            mSpeed.setText(String.format(Locale.ROOT, "%.1f kn", pRmc.mSpeed));
            mCourse.setText(String.format(Locale.ROOT, "%.1f\u00b0", pRmc.mCourse));
            // Quality 0 is invalid and 1 a GPS fix; every other value is shown as a DGPS fix.
            mQuality.setText(pGga.mQuality == 0 ? "invalid" : pGga.mQuality == 1 ? "GPS fix" : "DGPS fix");
            mSatellites.setText(String.valueOf(pGga.mSatellites));
            // Mode 3 is 3D and 2 is 2D; any other value shows as no fix.
            mFix.setText(pGsa.mFix == 3 ? "3D" : pGsa.mFix == 2 ? "2D" : "no fix");
            mDop.setText(String.format(Locale.ROOT, "%.1f / %.1f / %.1f", pGsa.mPdop, pGsa.mHdop, pGsa.mVdop));
            mAltitude.setText(String.format(Locale.ROOT, "%.1f m", pGga.mAltitude));
        });
    }

    /**
     * "hhmmss.sss" as "hh:mm:ss", "ddmmyy" as "dd.mm.yy".
     */
    private static String split(String pValue, String pSeparator) {
        // Strings shorter than six characters show as "--"; anything past six is dropped, e.g.
        // "123519.00" gives "12:35:19" and "230394" gives "23.03.94".
        if (pValue.length() < 6) {
            return "--";
        }
        return pValue.substring(0, 2) + pSeparator + pValue.substring(2, 4) + pSeparator + pValue.substring(4, 6);
    }

    /**
     * Redraws the signal strength bars.
     */
    public void updateCanvas() {
        redrawLater(mSnrCanvas);
    }

    /**
     * Redraws the sky plot.
     */
    public void updateGlobCanvas() {
        redrawLater(mGlobCanvas);
    }

    private void redrawLater(final FGraphicComposite pCanvas) {
        // redraw() only marks the canvas as needing paint; SWT then calls the paint method on the
        // display thread.
        FSwtApp.SwtApp.getDisplay().asyncExec(() -> {
            if (!pCanvas.isDisposed()) {
                pCanvas.getCanvas().redraw();
            }
        });
    }

    /**
     * The sky seen from above, north up: the rim is the horizon, the center the zenith.
     */
    private void paintGlob(GC pGC, int pX, int pY, int pWidth, int pHeight) {
        FGNSSControl tControl = (FGNSSControl) getControl();
        // The 12 pixel margin leaves room for the "N" label and the satellite discs at the rim;
        // e.g. a 220 by 200 area gives a radius of 88.
        int tRadius = Math.min(pWidth, pHeight) / 2 - 12;
        int tCx = pX + pWidth / 2;
        int tCy = pY + pHeight / 2;
        pGC.setForeground(FColors.DARK_GRAY);
        // Draws rings for 0, 30 and 60 degrees of elevation; with radius 88 they are 88, 58 and 29
        // pixels, and the zenith is the center point itself.
        for (int tElevation = 0; tElevation < 90; tElevation += 30) {
            int tR = tRadius * (90 - tElevation) / 90;
            pGC.drawOval(tCx - tR, tCy - tR, 2 * tR, 2 * tR);
        }
        pGC.drawLine(tCx - tRadius, tCy, tCx + tRadius, tCy);
        pGC.drawLine(tCx, tCy - tRadius, tCx, tCy + tRadius);
        pGC.drawString("N", tCx + 3, tCy - tRadius - 12, true);
        int[] tSats = tControl.getSatVector();
        for (int i = 0; i < tSats.length; i++) {
            if (tSats[i] > 0) {
                // Distance from the center falls linearly with elevation: 90 degrees sits at the
                // center and 0 at the rim; e.g. 45 degrees with radius 88 gives 44.
                double tR = tRadius * (90 - tControl.getElvVector()[i]) / 90.0;
                double tAzimuth = Math.toRadians(tControl.getAziVector()[i]);
                // Azimuth runs clockwise from north, so x uses the sine and y subtracts the cosine
                // because screen y grows downward; 90 degrees (east) lands right of the center.
                int tSx = tCx + (int) Math.round(tR * Math.sin(tAzimuth));
                int tSy = tCy - (int) Math.round(tR * Math.cos(tAzimuth));
                pGC.setBackground(tControl.satIsInUse(tSats[i]) ? FColors.DARK_GREEN : FColors.GRAY);
                // A 12 pixel disc centered on the position, with the satellite id drawn just to
                // its upper right.
                pGC.fillOval(tSx - 6, tSy - 6, 12, 12);
                pGC.setForeground(FColors.BLACK);
                pGC.drawString(String.valueOf(tSats[i]), tSx + 7, tSy - 7, true);
            }
        }
    }

    /**
     * One bar per satellite in view, its height the SNR (0..60 dB), its id below.
     */
    private void paintSnr(GC pGC, int pX, int pY, int pWidth, int pHeight) {
        FGNSSControl tControl = (FGNSSControl) getControl();
        int[] tSats = tControl.getSatVector();
        // Every index gets its own slot, empty or not, so bars keep fixed positions; e.g. width
        // 480 with 12 entries gives 40 pixel slots.
        int tSlot = pWidth / tSats.length;
        // The lowest 16 pixels are kept for the ids under the bars.
        int tBottom = pY + pHeight - 16;
        pGC.setForeground(FColors.BLACK);
        for (int i = 0; i < tSats.length; i++) {
            if (tSats[i] > 0) {
                // SNR is capped at 60 and scaled to the height between the bottom and 14 pixels
                // below the top; multiplying before dividing keeps small values from truncating to
                // 0. E.g. height 120 at y 0 gives bottom 104 and 90 usable pixels, so SNR 40 draws
                // a 60 pixel bar.
                int tHeight = Math.min(60, tControl.getSNRVector()[i]) * (tBottom - pY - 14) / 60;
                int tLeft = pX + i * tSlot + 3;
                pGC.setBackground(tControl.satIsInUse(tSats[i]) ? FColors.DARK_GREEN : FColors.GRAY);
                // The bar is inset 3 pixels on each side of its slot.
                pGC.fillRectangle(tLeft, tBottom - tHeight, tSlot - 6, tHeight);
                // The label shows the uncapped SNR, so a value above 60 still reads correctly over
                // a full bar.
                pGC.drawString(String.valueOf(tControl.getSNRVector()[i]), tLeft, tBottom - tHeight - 14, true);
                pGC.drawString(String.valueOf(tSats[i]), tLeft, tBottom + 1, true);
            }
        }
    }
}
