package de.jallefen.object.pfal;

import de.jallefen.serialport.ECommandState;
import de.jallefen.serialport.FCommandAnswer;

/**
 * A PFAL command as it was sent (with its id and checksum) and the device's answer to it. The
 * answer stays BUSY until it arrives and becomes TIMEOUT when none came in time.
 */
public class FCmdObject {

    private final long mId;

    private final String mCommand;

    /**
     * Replaced whole by setAnswer and never changed in place. The getter and setter share the
     * lock, so a reader sees either the BUSY answer or the new one.
     */
    private FCommandAnswer mAnswer = new FCommandAnswer();

    public FCmdObject(long pId, String pCommand) {
        mId = pId;
        mCommand = pCommand;
        // BUSY marks a command whose answer has not arrived yet.
        mAnswer.setState(ECommandState.BUSY);
    }

    public long getId() {
        return mId;
    }

    /**
     * @return the command line as sent, without its line end
     */
    public String getCommand() {
        return mCommand;
    }

    public synchronized FCommandAnswer getAnswer() {
        return mAnswer;
    }

    public synchronized void setAnswer(FCommandAnswer pAnswer) {
        mAnswer = pAnswer;
    }
}
