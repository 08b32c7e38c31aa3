/*
 * Contract keyed by IMEI: check for an open session, send raw text, or send a PFAL command and get
 * its response.
 */
package de.jallefen.module.deviceserver.service.command;

import de.jallefen.module.deviceserver.command.IResponse;

public interface ICommandService {

	boolean isReachable(long p_Imei);

	boolean sendCommand(long p_Imei, String p_Command);

	IResponse sendPfalCommand(long p_Imei, String p_Command);
}
