package de.jallefen.module.deviceserver.transmission.extended;

import de.jallefen.module.deviceserver.transmission.FTransmission;

import java.io.ByteArrayOutputStream;

/**
 * A camera picture, sent by the device in blocks: each block's bytes are added to the picture, and
 * the picture is ready once the empty end block has arrived.
 */
public class FCameraDataTransmission extends FTransmission {

    private final ByteArrayOutputStream mData = new ByteArrayOutputStream();
    private boolean mReady;

    /**
     * Adds a block's bytes to the picture.
     */
    public void setData(byte[] pData) {
        // Blocks are appended in call order, so a repeated block is added twice and an empty block
        // adds nothing.
        mData.writeBytes(pData);
    }

    /**
     * @return the picture's bytes collected so far
     */
    public byte[] getData() {
        // Each call copies all bytes collected so far.
        return mData.toByteArray();
    }

    public void setReady(boolean pReady) {
        mReady = pReady;
    }

    public boolean isReady() {
        return mReady;
    }
}
