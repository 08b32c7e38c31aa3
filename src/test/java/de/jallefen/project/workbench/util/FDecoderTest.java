package de.jallefen.project.workbench.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.FTestWorkbench;
import de.jallefen.serialport.FLink;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class FDecoderTest {

    /**
     * Text lines, the line that announces a frame, then the frame: a 16 bit length (over 255, so
     * both bytes count) and its Base64 text, ended by one more byte.
     */
    @Test
    void decodesTheBase64FrameAfterItsLine() throws Exception {
        // 300 bytes give 400 Base64 characters (300 / 3 * 4). 400 is over 255, so the length bytes
        // are 1 and 144.
        byte[] tData = new byte[300];
        for (int i = 0; i < tData.length; i++) {
            tData[i] = (byte) (i * 7);
        }
        byte[] tText = Base64.getEncoder().encode(tData);
        ByteArrayOutputStream tStream = new ByteArrayOutputStream();
        // The first line is plain text and must be passed over. The second line announces the
        // frame.
        tStream.write("$<MSG.Info>\r\n$PFAL,Gps.History.Read\r\n".getBytes(StandardCharsets.US_ASCII));
        tStream.write(tText.length >> 8);
        tStream.write(tText.length & 0xff);
        tStream.write(tText);
        // The one byte after the frame ends it.
        tStream.write('\r');

        FDecoder tDecoder = decode(tStream.toByteArray());
        try {
            // The decoder runs on its own thread, so the test polls for the frame.
            assertTrue(FTestWorkbench.waitFor(() -> tDecoder.getFrame() != null));
            assertArrayEquals(tData, tDecoder.getFrame());
        } finally {
            // Stops the decoder thread also when an assertion fails.
            tDecoder.interrupt();
        }
    }

    /**
     * Two frames back to back, each after its line, and nothing after the second: the byte after
     * the first frame belongs to the next line, and the second frame is decoded at its last byte.
     */
    @Test
    void decodesFramesBackToBackUpToTheLastByte() throws Exception {
        ByteArrayOutputStream tStream = new ByteArrayOutputStream();
        for (String tData : new String[] { "first", "second" }) {
            byte[] tText = Base64.getEncoder().encode(tData.getBytes(StandardCharsets.US_ASCII));
            tStream.write("$PFAL,Gps.History.Read\r\n".getBytes(StandardCharsets.US_ASCII));
            // Both texts encode to 8 Base64 characters, so the high byte is 0 and the low byte is
            // 8.
            tStream.write(0);
            tStream.write(tText.length);
            tStream.write(tText);
        }

        FDecoder tDecoder = decode(tStream.toByteArray());
        try {
            // The first frame may show first. The wait holds until "second" is there, which has no
            // byte after it.
            assertTrue(FTestWorkbench.waitFor(() -> tDecoder.getFrame() != null && new String(tDecoder.getFrame()).equals("second")));
        } finally {
            tDecoder.interrupt();
        }
    }

    /**
     * Starts a decoder on a link and sends the bytes to it as a device would.
     */
    private static FDecoder decode(byte[] pBytes) throws Exception {
        // Two links are attached, so bytes sent on one reach the decoder reading the other.
        FLink tDevice = new FLink();
        FLink tLink = new FLink();
        tDevice.attach(tLink);
        FDecoder tDecoder = new FDecoder(tLink);
        tDecoder.start();
        tDevice.send(pBytes);
        return tDecoder;
    }
}
