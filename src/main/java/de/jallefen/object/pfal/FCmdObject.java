package de.jallefen.object.pfal;

import de.jallefen.serialport.ECommandState;
import de.jallefen.serialport.FCommandAnswer;

/**
 * A PFAL command written to a device and the answer collected for it; until the answer arrives
 * the answer's state is TIMEOUT.
 */
public class FCmdObject {

    private final long mId;

    private final String mCmd;

    private FCommandAnswer mAnswer;

    public FCmdObject(long pId, String pCmd) {
        mId = pId;
        mCmd = pCmd;
        mAnswer = new FCommandAnswer();
        mAnswer.setState(ECommandState.TIMEOUT);
    }

    public long getId() {
        return mId;
    }

    /**
     * @return the line as written, e.g. "$PFAL:ID1,Cnf.get,GPRS.APN*4B"
     */
    public String getCmd() {
        return mCmd;
    }

    public synchronized FCommandAnswer getAnswer() {
        return mAnswer;
    }

    public synchronized void setAnswer(FCommandAnswer pAnswer) {
        mAnswer = pAnswer;
    }
}
