/*
 * Runs three sample inputs through the binary decoders on a dummy MINA session and prints what
 * they fill in. Before each decode, the shared SessionConfig gets the transmission object to fill
 * and the matching data mode. Results are read back from that transmission, because no decoder
 * output is passed.
 */
package de.jallefen.net.mina;

import de.jallefen.module.deviceserver.filetransfer.uploader.FileTransferUploadPacket;
import de.jallefen.module.deviceserver.transmission.data.gps.IGps;
import de.jallefen.module.deviceserver.transmission.extended.FCameraDataTransmission;
import de.jallefen.module.deviceserver.transmission.extended.FHistoryTransmission;
import de.jallefen.module.deviceserver.transmission.extended.FHistoryTransmissionPart;
import de.jallefen.module.deviceserver.transmission.filetransfer.FFileTransferPacketTransmission;
import de.jallefen.net.mina.codec.decoder.binary.BinaryCameraDecoder;
import de.jallefen.net.mina.codec.decoder.binary.BinaryHistoryDecoder;
import de.jallefen.net.mina.codec.decoder.binary.FBinaryFileTransferDecoder;
import de.jallefen.net.mina.common.SessionConfig;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.DummySession;

/**
 * Example: decodes a history block, a picture block and a file-transfer packet as a device sends
 * them, through a MINA session that carries its SessionConfig in the attribute "CONFIG".
 */
public class FDecoderExample {

    public static void main(String[] pArgs) throws Exception {
        DummySession tSession = new DummySession();
        SessionConfig tConfig = new SessionConfig(Long.valueOf(1));
        tSession.setAttribute("CONFIG", tConfig);

        // History: one full record (15 bytes), fields most significant bit first: format 0,
        // 8 satellites, fix, no extension, speed 42, three sign bits, time in GPS seconds (less
        // 2^30), ECEF x/y/z in units of 2 m
        int[][] tFields = { { 0, 2 }, { 8, 4 }, { 1, 1 }, { 0, 1 }, { 42, 7 }, { 0, 3 }, { 382659776, 30 },
                { 2088985, 24 }, { 427900, 24 }, { 2363727, 24 } };
        BigInteger tBits = BigInteger.ZERO;
        for (int[] tField : tFields) {
            // Appends each field below the bits so far by shifting left by its width, then ORing
            // in its value, so the first field ends up most significant; a value wider than its
            // width would spill into the field before it. E.g. format 0 then 8 satellites gives
            // 0b00_1000.
            tBits = tBits.shiftLeft(tField[1]).or(BigInteger.valueOf(tField[0]));
        }
        // The fields total 120 bits; with format 0 the top bits are zero, so the big-endian array
        // is at most 15 bytes and may drop leading zero bytes, which the padding below restores.
        byte[] tRecord = tBits.toByteArray();
        IoBuffer tBlock = IoBuffer.allocate(17);
        // Two length bytes (0, 15), then the record, 17 bytes in all; flip makes the written bytes
        // readable from position 0.
        tBlock.put((byte) 0).put((byte) 15).put(new byte[15 - tRecord.length]).put(tRecord).flip();

        FHistoryTransmission tHistory = new FHistoryTransmission();
        tConfig.setTransmission(tHistory);
        tConfig.setDataMode(SessionConfig.READ_DATA_MODES.DATA_BINARY_HISTORY);
        new BinaryHistoryDecoder().decode(tSession, tBlock, null);
        for (FHistoryTransmissionPart tPart : tHistory.getTransmissionParts()) {
            IGps tGps = tPart.getGps();
            // The GPS timestamp is taken as ms since 1970.
            System.out.println("history: " + Instant.ofEpochMilli(tGps.getGpsTimestamp()) + " fix " + tGps.isFix()
                    + " speed " + tGps.getSpeed() + " lat " + tGps.getLatitude() + " lon " + tGps.getLongitude()
                    + " alt " + Math.round(tGps.getAltitude()));
        }

        // Picture: a block of 4 bytes, then the empty end block
        FCameraDataTransmission tPicture = new FCameraDataTransmission();
        tConfig.setTransmission(tPicture);
        tConfig.setDataMode(SessionConfig.READ_DATA_MODES.DATA_BINARY_CAMERA);
        BinaryCameraDecoder tCameraDecoder = new BinaryCameraDecoder();
        // Length header 0, 4, followed by four data bytes; the second call's zero-length block
        // ends the picture.
        tCameraDecoder.decode(tSession, IoBuffer.wrap(new byte[] { 0, 4, (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 }), null);
        tCameraDecoder.decode(tSession, IoBuffer.wrap(new byte[] { 0, 0 }), null);
        System.out.println("picture: " + tPicture.getData().length + " bytes, ready " + tPicture.isReady());

        // File transfer: '$', length 5, data
        FFileTransferPacketTransmission tFileTransfer = new FFileTransferPacketTransmission();
        tConfig.setTransmission(tFileTransfer);
        tConfig.setDataMode(SessionConfig.READ_DATA_MODES.DATA_BINARY_FILETRANSFER);
        // The octal escapes \0 and \5 give the length bytes 0 and 5 ahead of the five ASCII data
        // bytes.
        new FBinaryFileTransferDecoder().decode(tSession, IoBuffer.wrap("$\0\5hello".getBytes(StandardCharsets.US_ASCII)), null);
        FileTransferUploadPacket tPacket = tFileTransfer.getPacket();
        System.out.println("file transfer: " + tPacket.getLength() + " bytes \""
                + new String(tPacket.getData(), StandardCharsets.US_ASCII) + "\", session back in " + tConfig.getDataMode());
    }
}
