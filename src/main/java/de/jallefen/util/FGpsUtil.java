package de.jallefen.util;

import java.util.Locale;

/**
 * GPS helpers: ECEF to latitude, longitude and altitude on the WGS84 ellipsoid, the text of a
 * latitude or longitude, and the data of a sentence.
 */
public class FGpsUtil {

    /** WGS84 semi-major axis in metres */
    private static final double sA = 6378137.0;
    /** WGS84 flattening */
    private static final double sF = 1.0 / 298.257223563;
    /** semi-minor axis */
    private static final double sB = sA * (1.0 - sF);
    /** first and second eccentricity squared */
    private static final double sE2 = sF * (2.0 - sF);
    /**
     * This is about 0.0067394967, against about 0.0066943800 for sE2; sB is about 6356752.314 m.
     */
    private static final double sEP2 = (sA * sA - sB * sB) / (sB * sB);

    /**
     * Converts earth-centred, earth-fixed coordinates (Bowring's method).
     *
     * @param pXyz x, y, z in metres
     * @return latitude and longitude in degrees, altitude above the ellipsoid in metres
     */
    public static double[] ecefToLla(double[] pXyz) {
        double tX = pXyz[0];
        double tY = pXyz[1];
        double tZ = pXyz[2];
        // Distance from the polar axis.
        double tP = Math.sqrt(tX * tX + tY * tY);
        double tTheta = Math.atan2(tZ * sA, tP * sB);
        double tSin = Math.sin(tTheta);
        double tCos = Math.cos(tTheta);
        // One pass of Bowring's formula. Example: 6378137, 0, 0 gives theta 0, latitude 0,
        // longitude 0 and altitude 0.
        double tLat = Math.atan2(tZ + sEP2 * sB * tSin * tSin * tSin, tP - sE2 * sA * tCos * tCos * tCos);
        double tLon = Math.atan2(tY, tX);
        double tSinLat = Math.sin(tLat);
        // Prime vertical radius of curvature. It equals sA at the equator.
        double tN = sA / Math.sqrt(1.0 - sE2 * tSinLat * tSinLat);
        double tAlt = tP / Math.cos(tLat) - tN;
        return new double[] { Math.toDegrees(tLat), Math.toDegrees(tLon), tAlt };
    }

    /**
     * @return the latitude in degrees with six decimals and a point, e.g. "48.137154"
     */
    public static String formatLatitude(double pLatitude) {
        // Locale.ROOT keeps the decimal point whatever the default locale is.
        return String.format(Locale.ROOT, "%.6f", pLatitude);
    }

    /**
     * @return the longitude in degrees with six decimals and a point, e.g. "11.576124"
     */
    public static String formatLongitude(double pLongitude) {
        return String.format(Locale.ROOT, "%.6f", pLongitude);
    }

    /**
     * @return the sentence from its '$' up to its checksum '*' (or the line end), e.g.
     *         "$GPIOP,1001,0001,0.0,0.0,4.1" of "$GPIOP,1001,0001,0.0,0.0,4.1*3A\r\n"
     */
    public static String extract_gps_data(String pSentence) {
        // Without a '$', indexOf gives -1 and the text is kept from its start.
        String tData = pSentence.substring(Math.max(0, pSentence.indexOf('$')));
        int tEnd = tData.indexOf('*');
        // Without a '*', trim() still drops the line end.
        return (tEnd >= 0 ? tData.substring(0, tEnd) : tData).trim();
    }
}
