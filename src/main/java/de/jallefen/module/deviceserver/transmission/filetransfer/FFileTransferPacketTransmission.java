package de.jallefen.module.deviceserver.transmission.filetransfer;

import de.jallefen.module.deviceserver.filetransfer.uploader.FileTransferUploadPacket;
import de.jallefen.module.deviceserver.transmission.FTransmission;

/**
 * One file-transfer packet a device sent; the decoder fills its packet.
 */
public class FFileTransferPacketTransmission extends FTransmission {

    /**
     * One packet per transmission, made together with it. It is final, so decoders fill it through
     * getPacket and cannot replace it.
     */
    private final FileTransferUploadPacket mPacket = new FileTransferUploadPacket();

    public FileTransferUploadPacket getPacket() {
        return mPacket;
    }
}
