package de.jallefen.net.mina.util;

/**
 * A byte pattern with the tables of its Boyer-Moore search; {@link PatternSearch#BoyerMoorePreprocess(Pattern)}
 * fills the tables before a Boyer-Moore search.
 */
public class Pattern {

    final byte[] mPattern;
    /** Last position of each byte value in the pattern. */
    final int[] mOcc = new int[256];
    /** Widest borders of the pattern's suffixes. */
    final int[] mF;
    /** Good-suffix shifts; zeroed until preprocessed. */
    final int[] mS;

    /**
     * The array is kept by reference, not copied. Changing it later makes the tables stale.
     */
    public Pattern(byte[] pPattern) {
        mPattern = pPattern;
        // Both tables have one entry more than the pattern, so index length stands for the empty
        // suffix.
        mF = new int[pPattern.length + 1];
        mS = new int[pPattern.length + 1];
    }
}
