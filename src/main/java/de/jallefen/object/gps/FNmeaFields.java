package de.jallefen.object.gps;

/**
 * Reads the fields of a sentence split by FUtil.getDelimitString: a missing or empty field reads
 * as "" or 0.
 */
final class FNmeaFields {

    static String text(String[] pFields, int pIndex) {
        // Trims the field. An index past the end reads as "" instead of throwing.
        return pIndex < pFields.length ? pFields[pIndex].trim() : "";
    }

    static int toInt(String[] pFields, int pIndex) {
        try {
            return Integer.parseInt(text(pFields, pIndex));
        } catch (NumberFormatException e) {
            // Empty and malformed fields both read as 0, so a real 0 cannot be told apart from a
            // missing field.
            return 0;
        }
    }

    static double toDouble(String[] pFields, int pIndex) {
        try {
            return Double.parseDouble(text(pFields, pIndex));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @return the NMEA angle (d)ddmm.mmmm at pIndex in decimal degrees, negative for the S or W
     *         hemisphere in the next field
     */
    static double toDegrees(String[] pFields, int pIndex) {
        double tValue = toDouble(pFields, pIndex);
        // The degrees are above the hundreds and the minutes below them. Example: 4807.038 gives
        // 48 + 7.038 / 60 = 48.1173, and 01131.000 gives 11 + 31 / 60 = 11.5167.
        double tDegrees = Math.floor(tValue / 100) + (tValue % 100) / 60;
        String tHemisphere = text(pFields, pIndex + 1);
        return tHemisphere.equalsIgnoreCase("S") || tHemisphere.equalsIgnoreCase("W") ? -tDegrees : tDegrees;
    }
}
