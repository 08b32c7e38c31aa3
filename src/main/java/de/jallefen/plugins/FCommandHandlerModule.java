package de.jallefen.plugins;

import de.jallefen.logging.FLoggerFactory;
import de.jallefen.object.pfal.FCmdObject;
import de.jallefen.serialport.ECommandState;
import de.jallefen.serialport.FCommandAnswer;
import de.jallefen.serialport.FCommandParser;
import de.jallefen.serialport.FLink;
import de.jallefen.serialport.ICommandReceiver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sends PFAL commands with an id and their "*XY" checksum on a link and collects the device's
 * answer into the command's FCmdObject. The owner of the link hands every line the device sends
 * to {@link #parseAsciiData(String)}, on whatever thread; a waiting writer must therefore not run
 * on the thread that delivers the lines.
 */
public class FCommandHandlerModule implements ICommandReceiver {

    /**
     * Seconds a writer waits for the answer; the cloud API port reads a job's result 5 s after
     * it made the job.
     */
    private static final long TIMEOUT = 10;

    /**
     * The parser hands each finished answer back to commandReceived on this object; it gets lines
     * one at a time under its own lock.
     */
    private final FCommandParser mParser = new FCommandParser(this);

    /**
     * Only the command sent last is awaited; a newer write replaces it, and answers to an earlier
     * id are then dropped.
     */
    private volatile FCmdObject mCommand;

    /**
     * Written before mCommand, so a thread that sees a new command through the volatile read also
     * sees its latch.
     */
    private volatile CountDownLatch mAnswered;

    /**
     * Guarded by the lock of writeCrcCommand.
     */
    private long mLastId;

    /**
     * Takes one line from the device, with or without its line end.
     */
    public void parseAsciiData(String pLine) {
        String tLine = pLine;
        // The "\n" goes first and then the "\r", so "OK\r\n", "OK\n" and "OK\r" all become "OK".
        if (tLine.endsWith("\n")) {
            tLine = tLine.substring(0, tLine.length() - 1);
        }
        if (tLine.endsWith("\r")) {
            tLine = tLine.substring(0, tLine.length() - 1);
        }
        // Lines may come from several threads; the parser takes them one at a time.
        synchronized (mParser) {
            mParser.receive(tLine);
        }
    }

    /**
     * Sends the command ("$PFAL,cmd", "PFAL,cmd" or "cmd") as {@code $PFAL:ID<n>,cmd*XY}.
     *
     * @param pWait true to wait until the answer has come or the time is up (the answer's state
     *        is then TIMEOUT)
     * @return the command with its answer, which is BUSY while it is still awaited
     */
    public synchronized FCmdObject writeCrcCommand(FLink pLink, String pCmd, boolean pWait) {
        // For example, " $PFAL,Cnf.list " and "Cnf.list" both become "Cnf.list".
        String tCmd = pCmd.trim();
        if (tCmd.startsWith("$PFAL,")) {
            tCmd = tCmd.substring("$PFAL,".length());
        } else if (tCmd.startsWith("PFAL,")) {
            tCmd = tCmd.substring("PFAL,".length());
        }
        // Ids are the send time in milliseconds, kept unique for commands sent in the same one.
        long tId = Math.max(System.currentTimeMillis(), mLastId + 1);
        mLastId = tId;
        String tBody = "PFAL:ID" + tId + "," + tCmd;
        FCmdObject tCommand = new FCmdObject(tId, "$" + tBody + "*" + checksum(tBody));
        CountDownLatch tAnswered = new CountDownLatch(1);
        mAnswered = tAnswered;
        mCommand = tCommand;
        try {
            pLink.send((tCommand.getCommand() + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            // A true await means the answer came in time; without pWait the command is returned
            // while still BUSY.
            if (pWait && !tAnswered.await(TIMEOUT, TimeUnit.SECONDS)) {
                tCommand.getAnswer().setState(ECommandState.TIMEOUT);
            }
        } catch (IOException e) {
            FLoggerFactory.getLogger(getClass()).error("Cannot send {}", tCommand.getCommand(), e);
            // A failed send is reported like an answer that never came.
            tCommand.getAnswer().setState(ECommandState.TIMEOUT);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller's thread still sees it.
            Thread.currentThread().interrupt();
            tCommand.getAnswer().setState(ECommandState.TIMEOUT);
        }
        return tCommand;
    }

    /**
     * Hands a finished answer to the command it belongs to; answers to other ids are dropped.
     */
    @Override
    public void commandReceived(FCommandAnswer pAnswer) {
        FCmdObject tCommand = mCommand;
        // mCommand is null before the first write.
        if ((tCommand != null) && (pAnswer.getId() == tCommand.getId())) {
            tCommand.setAnswer(pAnswer);
            mAnswered.countDown();
        }
    }

    /**
     * @return the NMEA checksum of the text between '$' and '*': its characters XORed, as two
     *         hex digits
     */
    static String checksum(String pBody) {
        int tSum = 0;
        for (int i = 0; i < pBody.length(); i++) {
            tSum ^= pBody.charAt(i);
        }
        // The mask keeps the low byte, so there are always two digits, for example "AB": 0x41 ^
        // 0x42 = 0x03, giving "03".
        return String.format("%02X", tSum & 0xFF);
    }
}
