/*
 * Runs FBinaryFileTransferDecoder over hand-made buffers with a DummySession whose config holds an
 * FFileTransferPacketTransmission and starts in DATA_BINARY_FILETRANSFER mode. A whole packet,
 * even an empty one, fills the transmission's packet and switches the config to DATA_TEXT. A
 * partial packet consumes nothing and leaves the mode unchanged. A config without a transmission
 * makes decode throw.
 */
package de.jallefen.net.mina.codec.decoder.binary;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.module.deviceserver.filetransfer.uploader.FileTransferUploadPacket;
import de.jallefen.module.deviceserver.transmission.filetransfer.FFileTransferPacketTransmission;
import de.jallefen.net.mina.codec.decoder.DecoderStateException;
import de.jallefen.net.mina.common.SessionConfig;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.DummySession;
import org.junit.jupiter.api.Test;

/**
 * A file-transfer packet ([$][u16 length][data]) fills the transmission's packet and puts
 * the session back in text mode.
 */
class FBinaryFileTransferDecoderTest {

    private final DummySession mSession = new DummySession();
    private final SessionConfig mConfig = new SessionConfig(Long.valueOf(5));
    private final FFileTransferPacketTransmission mTransfer = new FFileTransferPacketTransmission();
    private final FBinaryFileTransferDecoder mDecoder = new FBinaryFileTransferDecoder();

    FBinaryFileTransferDecoderTest() {
        mConfig.setTransmission(mTransfer);
        // Starts in binary file-transfer mode so the switch back to text can be seen.
        mConfig.setDataMode(SessionConfig.READ_DATA_MODES.DATA_BINARY_FILETRANSFER);
        mSession.setAttribute("CONFIG", mConfig);
    }

    @Test
    void aPacketGivesItsDataAndLengthAndTextModeAgain() throws Exception {
        // '$', the big-endian length 0x0003 and three data bytes.
        assertTrue(mDecoder.decode(mSession, IoBuffer.wrap(new byte[] { '$', 0, 3, 7, 8, 9 }), null));
        FileTransferUploadPacket tPacket = mTransfer.getPacket();
        assertArrayEquals(new byte[] { 7, 8, 9 }, tPacket.getData());
        assertEquals(3, tPacket.getLength());
        assertEquals(SessionConfig.READ_DATA_MODES.DATA_TEXT, mConfig.getDataMode());

        // without the leading '$'
        assertTrue(mDecoder.decode(mSession, IoBuffer.wrap(new byte[] { 0, 1, 6 }), null));
        assertArrayEquals(new byte[] { 6 }, tPacket.getData());
    }

    @Test
    void anEmptyPacketPutsTheSessionInTextModeAgain() throws Exception {
        assertTrue(mDecoder.decode(mSession, IoBuffer.wrap(new byte[] { '$', 0, 0 }), null));
        assertEquals(SessionConfig.READ_DATA_MODES.DATA_TEXT, mConfig.getDataMode());
    }

    @Test
    void anIncompletePacketWaitsAndNoTransmissionIsRefused() throws Exception {
        // Announces 3 data bytes but holds only 1, so decode waits: the buffer keeps its position
        // and the mode stays binary.
        IoBuffer tIn = IoBuffer.wrap(new byte[] { '$', 0, 3, 7 });
        assertFalse(mDecoder.decode(mSession, tIn, null));
        assertEquals(4, tIn.remaining());
        assertEquals(SessionConfig.READ_DATA_MODES.DATA_BINARY_FILETRANSFER, mConfig.getDataMode());

        // '$' and the size's first byte: waits for the second
        tIn = IoBuffer.wrap(new byte[] { '$', 0 });
        assertFalse(mDecoder.decode(mSession, tIn, null));
        assertEquals(2, tIn.remaining());

        mConfig.setTransmission(null);
        // {0, 0} alone would be a complete empty packet; it is refused only because the config has
        // no transmission.
        assertThrows(DecoderStateException.class, () -> mDecoder.decode(mSession, IoBuffer.wrap(new byte[] { 0, 0 }), null));
    }
}
