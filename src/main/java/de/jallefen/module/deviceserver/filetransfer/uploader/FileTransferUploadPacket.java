package de.jallefen.module.deviceserver.filetransfer.uploader;

/**
 * A file-transfer packet: its data and the number of bytes used.
 */
public class FileTransferUploadPacket {

    private byte[] mData;
    private int mLength;

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] pData) {
        mData = pData;
    }

    public int getLength() {
        return mLength;
    }

    public void setLength(int pLength) {
        mLength = pLength;
    }
}
