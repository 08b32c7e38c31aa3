/*
 * Describes one command for a device identified by its IMEI, sent either as PFAL or as raw text,
 * with optional retry and timeout settings. Instances are created only through the builder, whose
 * fluent setters collect the values that the private constructor copies. After building, type,
 * IMEI and text can still be changed through setters, while retries and timeout are read-only.
 */
package de.jallefen.module.deviceserver.service.command;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

public class Command {
	private CommandType type;
	private long imei;
	private String command;
	private int retries;
	private int timeout;

	public enum CommandType {
		PFAL, RAW
	}

	public static final class CommandBuilder {
		private CommandType type;
		private long imei;
		private String command;
		private int retries;
		private int timeout;

		private CommandBuilder() {
		}

		public CommandBuilder ofType(CommandType p_Type) {
			type = p_Type;
			return this;
		}

		public CommandBuilder toImei(long p_Imei) {
			imei = p_Imei;
			return this;
		}

		/**
		 * Null or empty text is rejected with IllegalArgumentException. If withCommand is never
		 * called, the built command's text stays null.
		 */
		public CommandBuilder withCommand(String p_Command) {
			Preconditions.checkArgument(!Strings.isNullOrEmpty(p_Command), "Command must be not null or empty");
			command = p_Command;
			return this;
		}

		/**
		 * A null argument keeps the previous value, so retries and timeout that are never set stay
		 * 0. FCommandService treats a timeout of 0 as its 60000 default.
		 */
		public CommandBuilder withRetries(Integer p_Retries) {
			if (p_Retries != null) {
				retries = p_Retries;
			}
			return this;
		}

		public CommandBuilder withTimeout(Integer p_Timeout) {
			if (p_Timeout != null) {
				timeout = p_Timeout;
			}
			return this;
		}

		public Command build() {
			return new Command(this);
		}
	}

	public static CommandBuilder builder() {
		return new CommandBuilder();
	}

	private Command(CommandBuilder builder) {
		type = builder.type;
		imei = builder.imei;
		command = builder.command;
		retries = builder.retries;
		timeout = builder.timeout;
	}

	public CommandType getType() {
		return type;
	}

	public void setType(CommandType p_Type) {
		type = p_Type;
	}

	public long getImei() {
		return imei;
	}

	public void setImei(long p_Imei) {
		imei = p_Imei;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String p_Command) {
		command = p_Command;
	}

	public int getRetries() {
		return retries;
	}

	public int getTimeout() {
		return timeout;
	}
}
