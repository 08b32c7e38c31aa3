package de.jallefen.util;

/**
 * GPS sentence helpers.
 */
public class FGpsUtil {

    /**
     * @return the sentence from its '$' up to its checksum '*' (or the line end), e.g.
     *         "$GPIOP,1001,0001,0.0,0.0,4.1" of "$GPIOP,1001,0001,0.0,0.0,4.1*3A\r\n"
     */
    public static String extract_gps_data(String pSentence) {
        String tData = pSentence.substring(Math.max(0, pSentence.indexOf('$')));
        int tEnd = tData.indexOf('*');
        return (tEnd >= 0 ? tData.substring(0, tEnd) : tData).trim();
    }
}
