/*
 * Checks ByteArray's editing and searching on one buffer that starts with capacity 2 and must
 * grow. Insert takes a slice, here 2 bytes from offset 1. Ranges such as delete(1, 3) and
 * getContents(1, 3) end before their second index. getBits prints a byte as eight bits without
 * sign extension.
 */
package de.jallefen.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The growable byte buffer and its search helpers.
 */
class ByteArrayTest {

    @Test
    void bytesAreAddedFoundAndRemoved() {
        ByteArray tArray = new ByteArray(2);
        // {1,2,3} plus 4 gives {1,2,3,4}; inserting bytes 1..2 of {9,9,9} at position 1 gives
        // {1,9,9,2,3,4}.
        tArray.append(new byte[] { 1, 2, 3 }).append((byte) 4).insert(1, new byte[] { 9, 9, 9 }, 1, 2);
        assertArrayEquals(new byte[] { 1, 9, 9, 2, 3, 4 }, tArray.getContents());
        assertEquals(1, tArray.indexOf(new byte[] { 9 }));
        assertEquals(2, tArray.lastIndexOf(new byte[] { 9 }));
        assertEquals(-1, tArray.indexOf(new byte[] { 4, 5 }));

        // Removes positions 1 and 2, the two 9s, leaving {1,2,3,4}.
        tArray.delete(1, 3);
        assertArrayEquals(new byte[] { 2, 3 }, tArray.getContents(1, 3));
        assertEquals(3, ByteArray.lastIndexOf(tArray.getContents(), new byte[] { 4 }));
        assertEquals("00000101", ByteArray.getBits((byte) 5));
        assertEquals("10000000", ByteArray.getBits((byte) 0x80));
    }
}
