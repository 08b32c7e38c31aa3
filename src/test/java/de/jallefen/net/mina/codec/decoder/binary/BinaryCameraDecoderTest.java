/*
 * Runs BinaryCameraDecoder on hand-made buffers with a DummySession whose "CONFIG" attribute holds
 * a SessionConfig carrying an FCameraDataTransmission. Each decode call that returns true has
 * taken one block. The block's bytes are appended to the transmission, and only the zero-length
 * block marks it ready.
 */
package de.jallefen.net.mina.codec.decoder.binary;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.module.deviceserver.transmission.extended.FCameraDataTransmission;
import de.jallefen.net.mina.codec.decoder.DecoderStateException;
import de.jallefen.net.mina.common.SessionConfig;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.DummySession;
import org.junit.jupiter.api.Test;

/**
 * Picture blocks ([u16 length][bytes]) are collected until the empty end block.
 */
class BinaryCameraDecoderTest {

    /**
     * Instance fields, so JUnit's new instance per test gives each test a fresh session, config
     * and picture.
     */
    private final DummySession mSession = new DummySession();
    private final SessionConfig mConfig = new SessionConfig(Long.valueOf(3));
    private final FCameraDataTransmission mPicture = new FCameraDataTransmission();
    private final BinaryCameraDecoder mDecoder = new BinaryCameraDecoder();

    BinaryCameraDecoderTest() {
        mConfig.setTransmission(mPicture);
        mSession.setAttribute("CONFIG", mConfig);
    }

    @Test
    void blocksAreCollectedUntilTheEmptyEndBlock() throws Exception {
        // Two blocks, {1,2,3} and {4,5}. One decode call takes one block, so the same buffer is
        // decoded twice.
        IoBuffer tIn = IoBuffer.wrap(new byte[] { 0, 3, 1, 2, 3, 0, 2, 4, 5 });
        assertTrue(mDecoder.decode(mSession, tIn, null));
        assertTrue(mDecoder.decode(mSession, tIn, null));
        assertFalse(mPicture.isReady());

        assertTrue(mDecoder.decode(mSession, IoBuffer.wrap(new byte[] { 0, 0 }), null));
        assertTrue(mPicture.isReady());
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, mPicture.getData());
    }

    @Test
    void anIncompleteBlockWaitsAndNoTransmissionIsRefused() throws Exception {
        // Announces 3 bytes but holds only 2. Decode returns false and leaves all 4 bytes unread,
        // so they can be offered again with more data.
        IoBuffer tIn = IoBuffer.wrap(new byte[] { 0, 3, 1, 2 });
        assertFalse(mDecoder.decode(mSession, tIn, null));
        assertEquals(4, tIn.remaining());
        assertFalse(mDecoder.decode(mSession, IoBuffer.wrap(new byte[] { 0 }), null));
        // The earlier incomplete block added nothing, so the picture holds only these 3 bytes.
        assertTrue(mDecoder.decode(mSession, IoBuffer.wrap(new byte[] { 0, 3, 1, 2, 3 }), null));
        assertArrayEquals(new byte[] { 1, 2, 3 }, mPicture.getData());

        // Even the end block is refused with DecoderStateException once the config carries no
        // transmission.
        mConfig.setTransmission(null);
        assertThrows(DecoderStateException.class, () -> mDecoder.decode(mSession, IoBuffer.wrap(new byte[] { 0, 0 }), null));
    }
}
