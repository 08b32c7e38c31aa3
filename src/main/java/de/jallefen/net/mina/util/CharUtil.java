package de.jallefen.net.mina.util;

/**
 * Byte helpers for searching ASCII text.
 */
public class CharUtil {

    /**
     * @return the byte of an ASCII upper-case letter as lower case; any other byte unchanged
     */
    public static byte getLowerByte(byte pByte) {
        // Adds 32, the ASCII distance between the cases: 'A' (65) becomes 'a' (97). Bytes above
        // 127 are negative in Java and stay unchanged.
        return (pByte >= 'A' && pByte <= 'Z') ? (byte) (pByte + ('a' - 'A')) : pByte;
    }
}
