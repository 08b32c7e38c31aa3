/*
 * Checks PatternSearch's Boyer-Moore and brute-force byte searches over byte arrays and IoBuffers.
 * Also checks how IoSessionHelper reads the session id from a session's "CONFIG" attribute.
 */
package de.jallefen.net.mina.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.jallefen.net.mina.common.SessionConfig;

import java.nio.charset.StandardCharsets;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.DummySession;
import org.junit.jupiter.api.Test;

/**
 * Byte pattern search and the session id of a MINA session.
 */
class FMinaUtilTest {

    /**
     * US-ASCII gives one byte per character, so the indices found equal character positions.
     */
    private static byte[] ascii(String pText) {
        return pText.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    void boyerMooreFindsAPatternInItsRange() {
        Pattern tPattern = new Pattern(ascii("abcab"));
        // The pattern is preprocessed once, before any Boyer-Moore search uses it.
        PatternSearch.BoyerMoorePreprocess(tPattern);
        byte[] tText = ascii("xxabcabyabcabcab");
        assertEquals(2, PatternSearch.BoyerMooreSearch(tPattern, tText));
        assertEquals(8, PatternSearch.BoyerMooreSearch(tPattern, tText, 3));
        // A match must end before index 12. The match at 8 covers 8 to 12 and the one at 11 runs
        // further, so nothing is found.
        assertEquals(-1, PatternSearch.BoyerMooreSearch(tPattern, tText, 3, 12));
        // The text holds only partial matches such as "abca", never the full pattern.
        assertEquals(-1, PatternSearch.BoyerMooreSearch(tPattern, ascii("abcaXabca")));
    }

    @Test
    void bruteForceFindsShortPatternsIgnoringCase() {
        byte[] tText = ascii("$PFAL,Cnf.Get");
        // Lower-case "c" finds the upper-case C at index 6 of "$PFAL,Cnf.Get", so these searches
        // ignore case.
        assertEquals(6, PatternSearch.BruteForceSearch1(new Pattern(ascii("c")), tText));
        assertEquals(10, PatternSearch.BruteForceSearch2(new Pattern(ascii("GE")), tText));
        assertEquals(1, PatternSearch.BruteForceSearch3(new Pattern(ascii("pfa")), tText));
        assertEquals(-1, PatternSearch.BruteForceSearch3(new Pattern(ascii("xyz")), tText));

        IoBuffer tBuffer = IoBuffer.wrap(tText);
        // On an IoBuffer the match index is returned and the position ends just past the match, 10
        // + 2 = 12. The later calls each wrap a fresh buffer starting at position 0.
        assertEquals(10, PatternSearch.BruteForceSearch2(new Pattern(ascii("ge")), tBuffer));
        assertEquals(12, tBuffer.position());
        assertEquals(6, PatternSearch.BruteForceSearch3(new Pattern(ascii("CNF")), IoBuffer.wrap(tText)));
        assertEquals(5, PatternSearch.BruteForceSearch1(new Pattern(ascii(",")), IoBuffer.wrap(tText)));
    }

    @Test
    void theSessionIdComesFromTheSessionConfig() {
        DummySession tSession = new DummySession();
        // With no "CONFIG" attribute the id falls back to "Unknown" and 0; a config with a null id
        // gives the same results below.
        assertEquals("Unknown", IoSessionHelper.getSessionIdValue(tSession));
        assertEquals(0, IoSessionHelper.getSessionId(tSession));

        // a config whose session id is not known yet
        tSession.setAttribute("CONFIG", new SessionConfig(null));
        assertEquals("Unknown", IoSessionHelper.getSessionIdValue(tSession));
        assertEquals(0, IoSessionHelper.getSessionId(tSession));

        tSession.setAttribute("CONFIG", new SessionConfig(Long.valueOf(351234567890123L)));
        assertEquals("351234567890123", IoSessionHelper.getSessionIdValue(tSession));
        assertEquals(351234567890123L, IoSessionHelper.getSessionId(tSession));
    }
}
