/*
 * Sends commands to devices over their open server sessions and wraps the results. Each send looks
 * up the session by IMEI in the session manager and takes a fresh transmitter from the factory. It
 * then builds a PFAL, raw or service-mode command object, either sends it or sends and waits, and
 * reads the command's response. A missing session becomes a no-session response or false. Both
 * collaborators are injected through setters and must be set before any send; the job counter and
 * the event publisher serve the numbered batch jobs.
 */
package de.jallefen.module.deviceserver.service.command;

import de.jallefen.module.deviceserver.command.FNoSessionResponse;
import de.jallefen.module.deviceserver.command.FPfalCommand;
import de.jallefen.module.deviceserver.command.FRawCommand;
import de.jallefen.module.deviceserver.command.IResponse;
import de.jallefen.module.deviceserver.command.secure.DisableServiceModeCommand;
import de.jallefen.module.deviceserver.command.secure.EnableServiceModeCommand;
import de.jallefen.module.deviceserver.command.secure.SecureCommand;
import de.jallefen.module.deviceserver.command.transmitter.FTransmitter;
import de.jallefen.module.deviceserver.event.CommandJobEventPublisher;
import de.jallefen.module.deviceserver.session.FAbstractSession;
import de.jallefen.module.deviceserver.session.FServerSessionManager;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;

public class FCommandService implements ICommandService, CommandService {
	/**
	 * getObject is called once for each command sent, so each send uses its own transmitter.
	 */
	private ObjectFactory<FTransmitter> mTransmitterFactory;
	private FServerSessionManager mServerSessionManager;
	/**
	 * Next job number, starting at 1; getAndIncrement gives distinct numbers even across threads.
	 */
	private AtomicLong jobId = new AtomicLong(1L);

	@Autowired
	private CommandJobEventPublisher eventPublisher;

	/**
	 * PFAL commands wait for a reply and report all three flags plus the reply text.
	 */
	@Override
	public CommandResponse sendCommand(Command p_Command) {
		// A command with a null type throws NullPointerException here.
		switch (p_Command.getType()) {
			case PFAL:
				IResponse response = this.sendPfalCommand(p_Command.getImei(), p_Command.getCommand(),
						p_Command.getRetries(), p_Command.getTimeout());
				// If the command holds no response after the wait, the result takes the no-session
				// response's flags and data.
				if (response == null) {
					response = new FNoSessionResponse();
				}
				return CommandResponse
						.builder()
						.forCommand(p_Command)
						.withSuccess(response.isSuccess())
						.withTimeout(response.isTimeout())
						.withSessionLost(response.isSessionLost())
						.withResponse(response.getResponseData())
						.build();
			// Raw commands, and any other type, are sent without waiting, so only the send result
			// is known. Retries and timeout are ignored here, timeout and session-lost stay false,
			// and the reply text stays null.
			case RAW:
			default:
				boolean success = this.sendCommand(p_Command.getImei(), p_Command.getCommand());
				return CommandResponse
						.builder()
						.forCommand(p_Command)
						.withSuccess(success)
						.build();
		}
	}

	/**
	 * Sends one command after another in the stream's order and returns one response for each,
	 * blocking on each PFAL wait.
	 */
	@Override
	public Collection<CommandResponse> sendCommands(Collection<Command> p_Commands) {
		return p_Commands.stream().map(this::sendCommand).collect(Collectors.toList());
	}

	/**
	 * Reserves a job number first, runs the batch through sendCommands, which publishes the job's
	 * result, and returns the number so callers can match the event to their request.
	 */
	@Override
	public long sendCommand(String imei, Collection<String> p_Commands) {
		long job = jobId.getAndIncrement();
		sendCommands(job, imei, p_Commands);
		return job;
	}

	/**
	 * Enables service mode and waits with a 60000 timeout for the reply. Without a session it
	 * returns the no-session response's data and flags.
	 */
	@Override
	public CommandResponse sendSecureServiceModeOnCommand(long p_Imei) {

		FAbstractSession tSession = mServerSessionManager.getServerSession(p_Imei);

		if (tSession == null) {
			IResponse response = new FNoSessionResponse();
			return CommandResponse.builder()
					.withResponse(response.getResponseData())
					.withSuccess(response.isSuccess())
					.withTimeout(response.isTimeout())
					.withSessionLost(response.isSessionLost())
					.build();
		}

		FTransmitter tTransmitter = mTransmitterFactory.getObject();
		SecureCommand tCommand = new EnableServiceModeCommand(tSession, tTransmitter);
		tTransmitter.sendAndWait(tSession, tCommand, 60000);

		IResponse response = tCommand.getResponse();
		if (response == null) {
			response = new FNoSessionResponse();
		}
		// Unlike the no-session branch, the reply text is not copied here, so the response text is
		// null.
		return CommandResponse.builder()
				.withSuccess(response.isSuccess())
				.withTimeout(response.isTimeout())
				.withSessionLost(response.isSessionLost())
				.build();
	}

	/**
	 * Same flow as the enable method, with DisableServiceModeCommand in place of the enable
	 * command.
	 */
	@Override
	public CommandResponse sendSecureServiceModeOffCommand(long p_Imei) {
		FAbstractSession tSession = mServerSessionManager.getServerSession(p_Imei);
		if (tSession == null) {
			IResponse response = new FNoSessionResponse();
			return CommandResponse.builder()
					.withResponse(response.getResponseData())
					.withSuccess(response.isSuccess())
					.withTimeout(response.isTimeout())
					.withSessionLost(response.isSessionLost())
					.build();
		}
		FTransmitter tTransmitter = mTransmitterFactory.getObject();
		SecureCommand tCommand = new DisableServiceModeCommand(tSession, tTransmitter);
		tTransmitter.sendAndWait(tSession, tCommand, 60000);
		IResponse response = tCommand.getResponse();
		if (response == null) {
			response = new FNoSessionResponse();
		}
		return CommandResponse.builder()
				.withSuccess(response.isSuccess())
				.withTimeout(response.isTimeout())
				.withSessionLost(response.isSessionLost())
				.build();
	}

	/**
	 * Reachable only means a server session is currently registered for the IMEI; nothing is sent
	 * to the device.
	 */
	@Override
	public boolean isReachable(long p_Imei) {
		return mServerSessionManager.getServerSession(p_Imei) != null;
	}

	/**
	 * Sends the text as a raw command without waiting for a reply. Returns false when there is no
	 * session, otherwise the transmitter's send result.
	 */
	@Override
	public boolean sendCommand(long p_Imei, String p_Command) {
		FAbstractSession tSession = mServerSessionManager.getServerSession(p_Imei);
		if (tSession == null) {
			return false;
		}

		FTransmitter tTransmitter = mTransmitterFactory.getObject();
		return tTransmitter.send(tSession, new FRawCommand(tSession, p_Command, tTransmitter));

	}

	/**
	 * Uses one retry and a 60000 timeout.
	 */
	@Override
	public IResponse sendPfalCommand(long p_Imei, String p_Command) {
		return sendPfalCommand(p_Imei, p_Command, 1, 60000);
	}

	/**
	 * Returns a no-session response when the device has no session. Otherwise it returns the
	 * command's response after the wait, which may be null.
	 */
	private IResponse sendPfalCommand(long p_Imei, String p_Command, int retries, int timeout) {

		// a timeout of 0 means "not set" and falls back to the default
		int currentTimeout = timeout == 0 ? 60000 : timeout;

		FAbstractSession tSession = mServerSessionManager.getServerSession(p_Imei);
		if (tSession == null) {
			return new FNoSessionResponse();
		}

		FTransmitter tTransmitter = mTransmitterFactory.getObject();
		FPfalCommand tCommand = new FPfalCommand(tSession, p_Command,
				tTransmitter);

		// For a Command built without a timeout, the value is 0, so 60000 is used here.
		tTransmitter.sendAndWait(tSession, tCommand,
				currentTimeout);

		return tCommand.getResponse();
	}

	public void setTransmitterFactory(ObjectFactory<FTransmitter> p_TransmitterFactory) {
		mTransmitterFactory = p_TransmitterFactory;
	}

	public void setServerSessionManager(FServerSessionManager p_ServerSessionManager) {
		mServerSessionManager = p_ServerSessionManager;
	}

	/**
	 * Runs the text commands one after another as PFAL commands. The first null or failed response
	 * stops the batch and marks it failed, and the publisher is told the job's result in either
	 * case. An empty list counts as success. A deviceId that is not a decimal number throws
	 * NumberFormatException before anything is sent or published.
	 */
	@Async
	protected void sendCommands(long jobId, String deviceId, Collection<String> commands) {
		long imei = Long.parseLong(deviceId);
		boolean result = true;

		for (String command : commands) {
			IResponse response = sendPfalCommand(imei, command);
			if (response == null || !response.isSuccess()) {
				result = false;
				break;
			}
		}
		eventPublisher.commandJobCompleted(jobId, result);
	}
}
