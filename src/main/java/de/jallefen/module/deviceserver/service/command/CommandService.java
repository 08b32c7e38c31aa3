/*
 * Contract for sending commands to devices: single or batched Command objects, a numbered job of
 * text commands for one device, and switching secure service mode on or off by IMEI.
 */
package de.jallefen.module.deviceserver.service.command;

import java.util.Collection;

/**
 * Interface to send commands to devices
 *
 */
public interface CommandService {
	CommandResponse sendCommand(Command p_Command);

	Collection<CommandResponse> sendCommands(Collection<Command> p_Commands);

	long sendCommand(String imei, Collection<String> p_Commands);

	CommandResponse sendSecureServiceModeOnCommand(long p_Imei);

	CommandResponse sendSecureServiceModeOffCommand(long p_Imei);

}
