package de.jallefen.plugins;

import de.jallefen.object.pfal.FCmdObject;
import de.jallefen.serialport.FCommandAnswer;
import de.jallefen.serialport.FCommandParser;
import de.jallefen.serialport.FLink;
import de.jallefen.serialport.ICommandReceiver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Writes PFAL commands with an id and a checksum ("$PFAL:ID<n>,<cmd>*<XOR of the characters
 * between $ and *, two hex digits>") and collects the device's answer, read from the lines handed
 * to parseAsciiData, into the command's FCmdObject.
 */
public class FCommandHandlerModule implements ICommandReceiver {

    private static final long TIMEOUT_SECONDS = 5;

    private final FCommandParser mParser = new FCommandParser(this);

    private long mNextId = 1;

    private FCmdObject mPending;

    private CountDownLatch mAnswered;

    /**
     * Hands one line read from the device (with or without its line end) to the answer parser.
     */
    public void parseAsciiData(String pLine) {
        mParser.receive(pLine.replaceAll("[\r\n]+$", ""));
    }

    /**
     * Writes the command on the link; "$PFAL," or "PFAL," in front of it is left out.
     *
     * @param pWait
     *            wait (at most TIMEOUT_SECONDS) for the answer
     * @return the command, with its answer when one came
     */
    public FCmdObject writeCrcCommand(FLink pLink, String pCmd, boolean pWait) {
        String tCmd = pCmd.trim();
        if (tCmd.startsWith("$")) {
            tCmd = tCmd.substring(1);
        }
        if (tCmd.startsWith("PFAL,")) {
            tCmd = tCmd.substring("PFAL,".length());
        }
        long tId = mNextId++;
        String tLine = "PFAL:ID" + tId + "," + tCmd;
        int tChecksum = 0;
        for (char tChar : tLine.toCharArray()) {
            tChecksum ^= tChar;
        }
        FCmdObject tCmdObject = new FCmdObject(tId, String.format("$%s*%02X", tLine, tChecksum & 0xFF));
        CountDownLatch tAnswered = new CountDownLatch(1);
        synchronized (this) {
            mPending = tCmdObject;
            mAnswered = tAnswered;
        }
        try {
            pLink.send((tCmdObject.getCmd() + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (pWait) {
                tAnswered.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            }
        } catch (IOException | InterruptedException e) {
            // the answer stays TIMEOUT
        }
        return tCmdObject;
    }

    /**
     * Called by the parser for each answer; the one with the pending command's id is kept.
     */
    @Override
    public void commandReceived(FCommandAnswer pAnswer) {
        FCmdObject tPending;
        CountDownLatch tAnswered;
        synchronized (this) {
            tPending = mPending;
            tAnswered = mAnswered;
        }
        if (tPending != null && pAnswer.getId() == tPending.getId()) {
            tPending.setAnswer(pAnswer);
            tAnswered.countDown();
        }
    }
}
