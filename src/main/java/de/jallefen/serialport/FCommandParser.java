/*
 * Turns the text lines and raw bytes arriving from the link into FCommandAnswer objects.
 * handleString strips a trailing CRLF and passes the line to receive, which opens an answer on a
 * "$<...>" line, collects the following lines as content, and on a "$<end:ID>" line sets id, state
 * and result and hands the answer to the receiver. Once a line contains "gps.history.read",
 * handleByte reads a two-byte big-endian length and then that many bytes, stored as the answer's
 * binary data. mDataMode, mBytePtr and mContentSize carry this binary state from one call to the
 * next.
 */
package de.jallefen.serialport;

public class FCommandParser {
    private enum EDataMode {
        ASCII, BYTE1, BYTE2, CONTENT
    }

    private ICommandReceiver mReceiver;
    /**
     * True from a start frame until the next end frame; it decides whether a line is content or is
     * ignored.
     */
    private boolean mMessageInProgress;
    private FCommandAnswer mAnswer;
    private EDataMode mDataMode;
    private byte[] mBinInput;
    private byte[] mBinDownloaded;
    private int mContentSize;
    private int mBytePtr;

    private int mDownloadPosition = 0;

    public FCommandParser(ICommandReceiver pReceiver) {
        mReceiver = pReceiver;
        mMessageInProgress = false;
        setDataMode(EDataMode.ASCII);
    }

    public void receive(String pInputString) {
        if (mMessageInProgress) {
            // The end frame is matched without regard to case.
            if (pInputString.toLowerCase().startsWith("$<end:") && pInputString.toLowerCase().endsWith(">")) {
                try {
                    // The last content line before the end frame is the result line; it is taken
                    // out of the content and checked for "$SUCCESS". No content line means ERROR.
                    int tPos = mAnswer.getContent().size() - 1;
                    String tResult = tPos < 0 ? "" : mAnswer.getContent().remove(tPos);

                    // Index 6 is just past "$<end:", so "$<end:12345>" gives the id 12345.
                    mAnswer.setId(Long.parseLong(pInputString.substring(6, pInputString.length() - 1)));
                    mAnswer.setState(ECommandState.READY);
                    mAnswer.setResult(tResult.contains("$SUCCESS") ? ECommandResult.SUCCESS : ECommandResult.ERROR);
                    mReceiver.commandReceived(mAnswer);

                } catch (NumberFormatException e) {
                    System.err.println("The end frame [" + pInputString + "] seems to have a wrong id!");
                } finally {
                    // The flag is cleared even when the id cannot be parsed, so the next start
                    // frame opens a new answer; that answer is never delivered.
                    mMessageInProgress = false;
                }

            } else {
                mAnswer.addContent(pInputString);
            }

        } else {
            // Lines outside a frame that are not start frames are dropped.
            if (pInputString.startsWith("$<") && pInputString.endsWith(">")) {
                mAnswer = new FCommandAnswer();
                mAnswer.setState(ECommandState.BUSY);
                mMessageInProgress = true;
            }
        }
    }

    /**
     * Returns false in ASCII mode and true whenever the byte was used as a length byte or a
     * content byte.
     */
    protected synchronized boolean handleByte(byte pByte) {
        switch (getDataMode()) {
        case ASCII:
            return false;
        case BYTE1:
            // The high byte comes first: bytes 0x01 then 0x2C give 256 + 44 = 300 content bytes.
            mContentSize = (pByte & 0xFF) << 8;
            setDataMode(EDataMode.BYTE2);
            return true;
        case BYTE2:
            mContentSize |= (pByte & 0xFF);
            // A length of zero goes straight back to ASCII, so no content bytes are expected.
            setDataMode(mContentSize > 0 ? EDataMode.CONTENT : EDataMode.ASCII);
            mBinInput = new byte[mContentSize];
            return true;
        case CONTENT:
            if (mBinInput == null) mBinInput = new byte[mContentSize];
            if (mBytePtr < mContentSize) {
                mBinInput[mBytePtr++] = pByte;
            }
            // The last content byte completes the download, so the next byte is left to the text.
            if (mBytePtr >= mContentSize) {
                setDataMode(EDataMode.ASCII);
                // Keeps a running total of binary bytes across all downloads.
                mDownloadPosition += mBinInput.length;
                mAnswer.setBinaryData(mBinInput);
                reset();
            }
            return true;
        default:
            return false;
        }
    }

    protected synchronized boolean handleString(String pString) {
        // "OK\r\n" becomes "OK"; a line without CRLF is passed on as it is.
        String tData = pString.endsWith("\r\n") ? pString.substring(0, pString.length() -2 ) : pString;
        receive(tData);
        // The mode switches after receive, so the request line is handled as text and only the
        // bytes after it are read as a length.
        if (tData.toLowerCase().trim().contains("gps.history.read")) {
            setDataMode(EDataMode.BYTE1);
        }
        return true;
    }

    private final synchronized EDataMode getDataMode() {
        return mDataMode;
    }
    private final synchronized void setDataMode(EDataMode pDataMode) {
        mDataMode = pDataMode;
    }

    private void reset() {
        mBytePtr = 0;
        mContentSize = 0;
    }
}
