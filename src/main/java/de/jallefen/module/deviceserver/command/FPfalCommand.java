package de.jallefen.module.deviceserver.command;

import de.jallefen.module.deviceserver.command.transmitter.FTransmitter;
import de.jallefen.module.deviceserver.session.FAbstractSession;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A PFAL command, sent as $PFAL:ID&lt;id&gt;,&lt;command&gt; so that the device's answer, which ends
 * with $&lt;end:&lt;id&gt;&gt;, is matched to it. Its response is set by the transmitter that sends
 * it.
 */
public class FPfalCommand implements ICommand {

	/**
	 * Shared by all commands and starting at 1, so ids are unique only within one run.
	 */
	private static final AtomicLong sNextId = new AtomicLong(1);

	private final long mId = sNextId.getAndIncrement();

	private final String mCommand;

	/**
	 * volatile, so a response set on another thread is seen by getResponse().
	 */
	private volatile IResponse mResponse;

	/**
	 * @param pCommand
	 *            the command, with or without a leading "$PFAL," or "PFAL,".
	 */
	public FPfalCommand(FAbstractSession pSession, String pCommand, FTransmitter pTransmitter) {
		// "$PFAL," is checked first, so "$PFAL,X" becomes "X". Only one prefix is stripped.
		if (pCommand.startsWith("$PFAL,")) {
			mCommand = pCommand.substring("$PFAL,".length());
		} else if (pCommand.startsWith("PFAL,")) {
			mCommand = pCommand.substring("PFAL,".length());
		} else {
			mCommand = pCommand;
		}
	}

	@Override
	public long getCommandId() {
		return mId;
	}

	@Override
	public byte[] getCommandData() {
		// Example: id 7 with "msg.version" gives "$PFAL:ID7,msg.version\r\n".
		return ("$PFAL:ID" + mId + "," + mCommand + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
	}

	/**
	 * @return the response, or null while none was set (not sent yet, or the wait for the answer
	 *         was interrupted).
	 */
	public IResponse getResponse() {
		return mResponse;
	}

	public void setResponse(IResponse pResponse) {
		mResponse = pResponse;
	}
}
