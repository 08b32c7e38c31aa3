/*
 * Sends text commands over a serial port and blocks the caller until the matching answer arrives
 * or the timeout ends. The constructor wires a new FLink to the port's up link, and every byte and
 * string that arrives there goes to an FCommandParser, which calls commandReceived when an answer
 * frame is complete. send tags each command with an id taken from the current milliseconds, stores
 * the command, answer and latch in fields, and waits on the latch that commandReceived releases
 * when the ids match. Both send methods are synchronized, so one manager never has two of its own
 * sends waiting at once.
 */
package de.jallefen.serialport;

import de.jallefen.logging.FLogger;
import de.jallefen.logging.FLoggerFactory;
import de.jallefen.serialport.serial.FSerialPort;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class FCommandManager implements ICommandReceiver {

    private final FSerialPort mPort;
    private final FLink mLink;
    private FCommand mCommand;
    private FCommandAnswer mAnswer;
    protected final FCommandParser mParser;
    private CountDownLatch mPortLock;
    /**
     * Default timeout, read as seconds by the one-argument send.
     */
    private long mTimeOut = 30;

    public FCommandManager(FSerialPort pPort) {
        mParser = new FCommandParser(this);

        mPort = pPort;
        // The consumer passes each byte and each string it is given straight to the parser.
        mLink = new FLink(new FByteParser() {
            @Override
            public boolean useByte(byte pByte) {
                return mParser.handleByte(pByte);
            }

            @Override
            public boolean useString(String pString) {
                return mParser.handleString(pString);
            }});
        // FLink.attach throws IllegalStateException if canAttach refuses the pairing.
        mPort.getUpLink().attach(mLink);
    }

    public synchronized FCommandAnswer send(String pString) {
        return send(pString, mTimeOut, TimeUnit.SECONDS);
    }

    public synchronized FCommandAnswer send(String pString, long pTimeout, TimeUnit pTimeUnit) {
        long tId = System.currentTimeMillis();
        String tString = pString;
        // Either prefix is removed so it is not doubled, e.g. "$PFAL,Sys.Version" with id 12345
        // becomes "$PFAL:ID12345,Sys.Version\r\n".
        if (pString.startsWith("$PFAL,")) tString = pString.substring("$PFAL,".length());
        else if (pString.startsWith("PFAL,")) tString = pString.substring("PFAL,".length());
        String tCmdString = "$PFAL:ID" + tId + "," + tString + "\r\n";
        mCommand = new FCommand(tCmdString);
        mCommand.setId(tId);
        mAnswer = new FCommandAnswer();
        // The answer starts as TIMEOUT, so a disconnected port, a failed write or an expired wait
        // all return it unchanged.
        mAnswer.setState(ECommandState.TIMEOUT);

        if (mPort != null && mPort.portIsConnected()) {
            // A fresh latch is created before the write, so an answer that arrives at once can
            // already count it down.
            mPortLock = new CountDownLatch(1);
            try {
                mLink.send(tCmdString.getBytes());
            } catch (IOException e) {
                FLogger tLogger = FLoggerFactory.getLogger(getClass());
                tLogger.error("Exception occured while sending data.");
                // Releasing the latch here stops the await below from waiting the full timeout
                // after a failed write.
                mPortLock.countDown();
            }
            try {
                // The boolean from await is ignored; the state of mAnswer shows whether an answer
                // came.
                mPortLock.await(pTimeout, pTimeUnit);
            } catch (InterruptedException e) {
                FLogger tLogger = FLoggerFactory.getLogger(getClass());
                tLogger.error("Timeout occured while receiving data.");
            }
        }
        return mAnswer;
    }

    @Override
    public void commandReceived(FCommandAnswer pAnswer) {
        try {
            // Answers carrying another id, such as a late reply to an earlier command, leave the
            // pending answer and latch untouched.
            if (pAnswer.getId() == mCommand.getId()) {
                mAnswer = pAnswer;
                mPortLock.countDown();
            }

        } catch (NullPointerException e) {
            System.out.println(mAnswer);
        }
    }

    public FLink getLink() {
        return mLink;
    }

    public FSerialPort getPort() {
        return mPort;
    }

    public void setTimeOut(long pTimeOut) {
        this.mTimeOut = pTimeOut;
    }
    
    public long getTimeOut() {
        return mTimeOut;
    }
}
