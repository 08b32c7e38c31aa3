/*
 * Builds binary history blocks bit by bit and checks the FHistoryTransmissionParts that
 * BinaryHistoryDecoder adds to the session's transmission. record() packs (value, width) pairs
 * into a record of fixed size, bytes() appends an extension's raw bytes, and block() prefixes the
 * body collected in mBlock with its length. decode() then runs a fresh decoder and session over
 * the block. Positions pass through units() and sm()/dif(): they are absolute in the 15-byte full
 * record, and the difference from the previous record in the shorter ones.
 */
package de.jallefen.net.mina.codec.decoder.binary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.module.deviceserver.transmission.data.gps.IGps;
import de.jallefen.module.deviceserver.transmission.data.trip.ETripState;
import de.jallefen.module.deviceserver.transmission.extended.FHistoryTransmission;
import de.jallefen.module.deviceserver.transmission.extended.FHistoryTransmissionPart;
import de.jallefen.net.mina.codec.decoder.DecoderStateException;
import de.jallefen.net.mina.common.SessionConfig;
import de.jallefen.serialport.FException;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.DummySession;
import org.junit.jupiter.api.Test;

/**
 * History blocks built bit by bit as BinaryHistoryDecoder reads them ([u16 length], records
 * most significant bit first, each record followed by its extensions [length in words][id mask]).
 */
class BinaryHistoryDecoderTest {

    /** 2026-03-01T12:00:00Z, and its GPS seconds less 2^30 as a full record carries them */
    private static final long sT0 = 1772366400000L;
    /**
     * Fills the 30-bit time field of a full record; assertGps expects it back as sT0 in
     * milliseconds.
     */
    private static final long sT0_GPS = 382659776L;

    private final ByteArrayOutputStream mBlock = new ByteArrayOutputStream();

    @Test
    void fullMotorwayCityAndStandingRecordsGiveTheirParts() throws Exception {
        // Each later point lies closer to the one before it, so the differences fit the 15, 9 and
        // 4 bit fields of the motorway, city and standing records. sm() asserts that they fit.
        long[] tP1 = units(48.137154, 11.576124, 520);
        long[] tP2 = units(48.150000, 11.600000, 530);
        long[] tP3 = units(48.151000, 11.601000, 530);
        long[] tP4 = units(48.151030, 11.601020, 530);
        // full: 9 satellites, fix, extension, speed 90; IO and analog extension
        record(15, 0, 2, 9, 4, 1, 1, 1, 1, 90, 7, 0, 3, sT0_GPS, 30, sm(tP1[0], 24), 24, sm(tP1[1], 24), 24, sm(tP1[2], 24), 24);
        // Four words, 8 bytes: the length byte, the id mask 0x11 and six data bytes. 0x05 and 0x80
        // are the digital in and out bits, and 0x0064 = 100 and 0x04D2 = 1234 are tenths giving
        // the analog values 10.0 and 123.4.
        bytes(4, 0x11, 0x05, 0x80, 0x00, 0x64, 0x04, 0xD2);
        // motorway: +60 s; user message extension
        record(9, 1, 2, 7, 4, 1, 1, 1, 1, 100, 7, 60, 12, dif(tP2, tP1, 0, 15), 15, dif(tP2, tP1, 1, 15), 15, dif(tP2, tP1, 2, 15), 15);
        // The length byte, the id 0x20, the text length 5 and the five characters make 8 bytes,
        // that is 4 words.
        bytes(4, 0x20, 5, 'h', 'e', 'l', 'l', 'o');
        // city: +30 s, no extension
        record(6, 2, 2, 5, 3, 1, 1, 0, 1, 25, 5, 30, 9, dif(tP3, tP2, 0, 9), 9, dif(tP3, tP2, 1, 9), 9, dif(tP3, tP2, 2, 9), 9);
        // standing: 3 gives 7 satellites and a fix, +600 s; trip extension (stop, 12345, 600), padded
        record(4, 3, 2, 3, 2, 1, 1, 0, 3, 600, 12, dif(tP4, tP3, 0, 4), 4, dif(tP4, tP3, 1, 4), 4, dif(tP4, tP3, 2, 4), 4);
        // 0x3039 = 12345 is the distance and 0x0258 = 600 the duration. The final zero pads the
        // extension to 12 bytes, that is 6 words.
        bytes(6, 0x80, 0, 0, 0, 0x30, 0x39, 0, 0, 0x02, 0x58, 0);

        // The leading 2-bit field is 0, 1, 2 and 3 for the full, motorway, city and standing
        // records, which take 15, 9, 6 and 4 bytes.
        List<FHistoryTransmissionPart> tParts = decode(block());
        assertEquals(4, tParts.size());

        FHistoryTransmissionPart tPart = tParts.get(0);
        // The IMEI is the session id 7 set in session().
        assertEquals(7, tPart.getImei());
        assertGps(tPart, sT0, true, 90, 48.137154, 11.576124, 520);
        assertEquals(15, tPart.getContent());
        assertEquals("00000101", tPart.getInOut().getDigitalIn());
        assertEquals("10000000", tPart.getInOut().getDigitalOut());
        assertEquals(List.of(10.0f, 123.4f), tPart.getInOut().getAnalogValues());

        // Times add up from record to record: +60 s, then +30 s, then +600 s gives sT0 + 690000 ms
        // for the last part.
        assertGps(tParts.get(1), sT0 + 60000, true, 100, 48.15, 11.6, 530);
        assertEquals("hello", tParts.get(1).getUserMessage());

        assertGps(tParts.get(2), sT0 + 90000, true, 25, 48.151, 11.601, 530);
        assertNull(tParts.get(2).getInOut());

        tPart = tParts.get(3);
        assertGps(tPart, sT0 + 690000, true, 0, 48.15103, 11.60102, 530);
        assertEquals(ETripState.TRIP_STOP, tPart.getTripData().getTripState());
        assertEquals(12345, tPart.getTripData().getDistance());
        assertEquals(600, tPart.getTripData().getDuration());
    }

    @Test
    void aTripTextGivesTheTripStateInsteadOfAUserMessage() throws Exception {
        long[] tP = units(52.5, 13.4, 40);
        record(15, 0, 2, 6, 4, 1, 1, 1, 1, 0, 7, 0, 3, sT0_GPS, 30, sm(tP[0], 24), 24, sm(tP[1], 24), 24, sm(tP[2], 24), 24);
        // Ten words: the length byte, the id 0x20, the text length 17 and the 17 bytes of text
        // written on the next line.
        bytes(10, 0x20, 17);
        mBlock.writeBytes("<sfal.trip.start>".getBytes());

        FHistoryTransmissionPart tPart = decode(block()).get(0);
        assertEquals(ETripState.TRIP_START, tPart.getTripData().getTripState());
        assertNull(tPart.getUserMessage());
    }

    @Test
    void anIncompleteBlockWaitsAndAShortRecordOrNoTransmissionIsRefused() throws Exception {
        long[] tP = units(52.5, 13.4, 40);
        record(15, 0, 2, 6, 4, 1, 1, 0, 1, 0, 7, 0, 3, sT0_GPS, 30, sm(tP[0], 24), 24, sm(tP[1], 24), 24, sm(tP[2], 24), 24);
        byte[] tBlock = block();
        DummySession tSession = session();
        BinaryHistoryDecoder tDecoder = new BinaryHistoryDecoder();

        // the first 10 bytes: not complete, nothing consumed; with the rest appended it decodes
        IoBuffer tIn = IoBuffer.wrap(tBlock, 0, 10);
        // Only the first 10 of the block's 17 bytes (2 for the length, 15 for the record) are
        // given, so decode returns false and consumes none of them.
        assertFalse(tDecoder.decode(tSession, tIn, null));
        assertEquals(10, tIn.remaining());
        // put(tIn) copies the 10 unread bytes and the remaining 7 follow, as if the rest of the
        // block had just arrived.
        IoBuffer tAll = IoBuffer.allocate(tBlock.length).put(tIn).put(tBlock, 10, tBlock.length - 10).flip();
        assertTrue(tDecoder.decode(tSession, tAll, null));
        assertEquals(1, transmission(tSession).getTransmissionParts().size());

        // a block of 4 bytes announcing a full record (15 bytes)
        assertThrows(FException.class, () -> tDecoder.decode(tSession, IoBuffer.wrap(new byte[] { 0, 4, 0, 0, 0, 0 }), null));

        ((SessionConfig) tSession.getAttribute("CONFIG")).setTransmission(null);
        assertThrows(DecoderStateException.class, () -> tDecoder.decode(tSession, IoBuffer.wrap(tBlock), null));
    }

    private static DummySession session() {
        DummySession tSession = new DummySession();
        SessionConfig tConfig = new SessionConfig(Long.valueOf(7));
        tConfig.setTransmission(new FHistoryTransmission());
        tSession.setAttribute("CONFIG", tConfig);
        return tSession;
    }

    private static FHistoryTransmission transmission(DummySession pSession) {
        return (FHistoryTransmission) ((SessionConfig) pSession.getAttribute("CONFIG")).getTransmission();
    }

    /**
     * Asserts that the whole block is consumed, so the record sizes and extension lengths in a
     * test must add up exactly to the announced length.
     */
    private static List<FHistoryTransmissionPart> decode(byte[] pBlock) throws Exception {
        DummySession tSession = session();
        IoBuffer tIn = IoBuffer.wrap(pBlock);
        assertTrue(new BinaryHistoryDecoder().decode(tSession, tIn, null));
        assertFalse(tIn.hasRemaining());
        return transmission(tSession).getTransmissionParts();
    }

    /**
     * The tolerances of 1e-4 degrees and 3 m of altitude allow for the rounding to 2 m units in
     * units().
     */
    private static void assertGps(FHistoryTransmissionPart pPart, long pTime, boolean pFix, double pSpeed,
            double pLat, double pLon, double pAlt) {
        IGps tGps = pPart.getGps();
        assertEquals(pTime, tGps.getGpsTimestamp());
        assertEquals(pFix, tGps.isFix());
        assertEquals(pSpeed, tGps.getSpeed());
        assertEquals(pLat, tGps.getLatitude(), 1e-4);
        assertEquals(pLon, tGps.getLongitude(), 1e-4);
        assertEquals(pAlt, tGps.getAltitude(), 3);
    }

    /** WGS84 latitude, longitude, altitude to ECEF in the records' units of 2 m. */
    private static long[] units(double pLat, double pLon, double pAlt) {
        // WGS84 semi-major axis in metres; tE2 is the squared eccentricity derived from the
        // flattening 1/298.257223563.
        double tA = 6378137.0;
        double tE2 = (1 / 298.257223563) * (2 - 1 / 298.257223563);
        double tLat = Math.toRadians(pLat);
        double tLon = Math.toRadians(pLon);
        // Prime vertical radius of curvature at this latitude. All three results are divided by 2
        // to give 2 m units.
        double tN = tA / Math.sqrt(1 - tE2 * Math.sin(tLat) * Math.sin(tLat));
        return new long[] { Math.round((tN + pAlt) * Math.cos(tLat) * Math.cos(tLon) / 2),
                Math.round((tN + pAlt) * Math.cos(tLat) * Math.sin(tLon) / 2),
                Math.round((tN * (1 - tE2) + pAlt) * Math.sin(tLat) / 2) };
    }

    /** A value as sign and magnitude in pWidth bits. */
    private static long sm(long pValue, int pWidth) {
        assertTrue(Math.abs(pValue) < (1L << (pWidth - 1)));
        // The field's top bit is the sign and the rest is the magnitude: -5 in 4 bits gives 8 | 5
        // = 13, binary 1101.
        return pValue < 0 ? (1L << (pWidth - 1)) | -pValue : pValue;
    }

    /**
     * The pTo minus pFrom difference on one axis (0, 1, 2 for X, Y, Z), as a sign-magnitude field.
     */
    private static long dif(long[] pTo, long[] pFrom, int pAxis, int pWidth) {
        return sm(pTo[pAxis] - pFrom[pAxis], pWidth);
    }

    /** Appends a record of pBytes bytes from (value, width) pairs, most significant bit first. */
    private void record(int pBytes, long... pFields) {
        BigInteger tBits = BigInteger.ZERO;
        int tWidth = 0;
        for (int i = 0; i < pFields.length; i += 2) {
            // Values must be non-negative and fit their width. A wider or negative value would set
            // bits that belong to the earlier fields.
            tBits = tBits.shiftLeft((int) pFields[i + 1]).or(BigInteger.valueOf(pFields[i]));
            tWidth += pFields[i + 1];
        }
        // The widths must fill the record exactly: for the full record, 2+4+1+1+7+3+30+3*24 = 120
        // bits = 15 bytes.
        assertEquals(pBytes * 8, tWidth);
        byte[] tRaw = tBits.toByteArray();
        byte[] tRecord = new byte[pBytes];
        // toByteArray gives fewer bytes when the leading fields are zero, and an extra zero sign
        // byte when the top bit is set. Copying its last bytes right-aligned fits both cases into
        // pBytes.
        int tLen = Math.min(tRaw.length, pBytes);
        System.arraycopy(tRaw, tRaw.length - tLen, tRecord, pBytes - tLen, tLen);
        mBlock.writeBytes(tRecord);
    }

    private void bytes(int... pBytes) {
        for (int tByte : pBytes) {
            mBlock.write(tByte);
        }
    }

    private byte[] block() {
        byte[] tData = mBlock.toByteArray();
        byte[] tBlock = new byte[tData.length + 2];
        // Big-endian u16 length prefix, so the body must stay under 65536 bytes.
        tBlock[0] = (byte) (tData.length >> 8);
        tBlock[1] = (byte) tData.length;
        System.arraycopy(tData, 0, tBlock, 2, tData.length);
        return tBlock;
    }
}
