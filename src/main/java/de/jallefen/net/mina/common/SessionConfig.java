package de.jallefen.net.mina.common;

import de.jallefen.module.deviceserver.transmission.ITransmission;
import de.jallefen.net.mina.codec.decoder.util.HistoryRecord;

/**
 * State of a device's MINA session, kept in the session attribute "CONFIG": the session id, how
 * the incoming data is read (text or one of the binary blocks), the transmission the decoders fill
 * and the running history record.
 */
public class SessionConfig {

    /**
     * How the session's incoming data is read.
     */
    public enum READ_DATA_MODES {
        DATA_TEXT,
        DATA_BINARY_HISTORY,
        DATA_BINARY_CAMERA,
        DATA_BINARY_FILETRANSFER
    }

    private final Long mSessionId;
    /**
     * A new session reads text until its mode is switched.
     */
    private READ_DATA_MODES mDataMode = READ_DATA_MODES.DATA_TEXT;
    private ITransmission mTransmission;
    /**
     * Stays null until setHistoryRecord is called; nothing here creates it.
     */
    private HistoryRecord mHistoryRecord;

    /**
     * The transmission and history record start as null.
     */
    public SessionConfig(Long pSessionId) {
        mSessionId = pSessionId;
    }

    public Long getSessionId() {
        return mSessionId;
    }

    public READ_DATA_MODES getDataMode() {
        return mDataMode;
    }

    public void setDataMode(READ_DATA_MODES pDataMode) {
        mDataMode = pDataMode;
    }

    public ITransmission getTransmission() {
        return mTransmission;
    }

    public void setTransmission(ITransmission pTransmission) {
        mTransmission = pTransmission;
    }

    public HistoryRecord getHistoryRecord() {
        return mHistoryRecord;
    }

    public void setHistoryRecord(HistoryRecord pHistoryRecord) {
        mHistoryRecord = pHistoryRecord;
    }
}
