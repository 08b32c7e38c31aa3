package de.jallefen.net.mina.codec.decoder.binary;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.module.deviceserver.filetransfer.uploader.FileTransferUploadPacket;
import de.jallefen.module.deviceserver.transmission.filetransfer.FFileTransferPacketTransmission;
import de.jallefen.net.mina.codec.decoder.DecoderStateException;
import de.jallefen.net.mina.common.SessionConfig;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class FBinaryFileTransferDecoder extends AbstractBinaryDecoder {
    /***************************************************************************
     * LOGGER
     **************************************/
    private FLogger mLogger = FLoggerFactory.getLogger(getClass());

    @Override
    public boolean decode(final IoSession pSession, final IoBuffer pIn, final ProtocolDecoderOutput pOut)
            throws Exception {

        // get config and transmission objects
        SessionConfig tConfig = (SessionConfig) pSession.getAttribute("CONFIG");
        // The cast requires a file transfer transmission on the session.
        FFileTransferPacketTransmission fileTransfer = (FFileTransferPacketTransmission) tConfig.getTransmission();

        if (fileTransfer == null) {
            throw new DecoderStateException("No transmission object available on current decoder.");
        }

        // wait for the remaining 2-byte size field
        if (pIn.remaining() < 2) {
            return false;
        }

        // An optional leading '$' (36) is skipped before the size.
        pIn.mark();
        byte tFirst = pIn.get();

        if (tFirst == 36) {
            mLogger.info("[{}] File transfer data received with leading $, skip first byte", tConfig.getSessionId());
            // With '$' three bytes are needed; the '$' is given back until the size has arrived.
            if (pIn.remaining() < 2) {
                pIn.reset();
                return false;
            }
            tFirst = pIn.get();
        } else {
            mLogger.info("[{}] File transfer data received without leading $", tConfig.getSessionId());
        }

        // get file transfer data size
        int tSize = ((tFirst & 0xFF) << 8) | (pIn.get() & 0xFF);

        // Zero size carries no data and switches back to text mode.
        if (tSize == 0) {
            mLogger.debug("[{}] no binary file transfer data available.", tConfig.getSessionId());
            tConfig.setDataMode(SessionConfig.READ_DATA_MODES.DATA_TEXT);
            return true;
        }

        // Two masked bytes give 0 to 65535, so this branch never runs.
        if (tSize < 0) {
            mLogger.error("[{}] incorrect file transfer transmission size", tConfig.getSessionId());
            return true;
        }

        mLogger.debug("[{}] file transfer transmission size: {}", tConfig.getSessionId(), tSize);

        // wait for the header and the specified amount of data. nothing will be
        // serialised if not all data has arrived
        if (pIn.remaining() < tSize) {
            // The size and any '$' are given back, so a retry reads them again.
            pIn.reset();
            return false;
        }

        // read behind the header
        byte[] tData = new byte[tSize];
        pIn.get(tData, 0, tSize);

        // store the data and the used size in the transmission's packet
        FileTransferUploadPacket packet = fileTransfer.getPacket();
        packet.setData(tData);
        packet.setLength(tSize);

        // switch back to text data mode, otherwise we will wait for binary
        // data for ever
        tConfig.setDataMode(SessionConfig.READ_DATA_MODES.DATA_TEXT);

        return true;
    }
    
    /**
     * Two hex characters give one byte; an odd-length string throws on its last character.
     */
    private static byte[] hexStringToByteArray(String s) {
        int   len  = s.length();
        byte[]  data = new byte[len / 2];
        for (int i = 0; i < len; i += 2)
        {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                                 + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

}
