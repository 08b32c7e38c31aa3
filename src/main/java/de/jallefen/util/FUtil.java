package de.jallefen.util;

/**
 * String helpers.
 */
public class FUtil {

    /**
     * Splits the text before pEnd (the whole text when it holds none) on pDelim; empty fields are
     * kept. "$GPGSA,A,3,13,,07*39" with "," and "*" gives [$GPGSA, A, 3, 13, , 07].
     */
    public static String[] getDelimitString(String pString, String pDelim, String pEnd) {
        String tText = pString;
        // An empty pEnd is found at 0 and leaves one empty field.
        int tEnd = tText.indexOf(pEnd);
        if (tEnd >= 0) {
            tText = tText.substring(0, tEnd);
        }
        // Limit -1 keeps trailing empty fields. Pattern.quote makes delimiters such as "." or "|"
        // literal.
        return tText.trim().split(java.util.regex.Pattern.quote(pDelim), -1);
    }

    /**
     * @return pString with every pFind replaced by pReplace
     */
    public static String replace(String pString, String pFind, String pReplace) {
        return pString.replace(pFind, pReplace);
    }
}
