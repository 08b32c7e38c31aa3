/*
 * Carries the outcome of a Command: success, timeout and lost-session flags, plus the device's
 * reply text. Objects are assembled through the builder, which holds the same fields and passes
 * them to the private constructor. Flags left unset are false, and an unset command or reply is
 * null. Every field can still be changed afterwards through its setter.
 */
package de.jallefen.module.deviceserver.service.command;

import java.util.Collection;

public class CommandResponse {
	private Command command;
	private boolean success;
	private boolean timeout;
	private boolean sessionLost;
	private String response;

	private CommandResponse(CommandResponseBuilder builder) {
		this.command = builder.command;
		this.success = builder.success;
		this.timeout = builder.timeout;
		this.sessionLost = builder.sessionLost;
		this.response = builder.response;
	}

	public static CommandResponseBuilder builder() {
		return new CommandResponseBuilder();
	}

	public Command getCommand() {
		return command;
	}

	public void setCommand(Command p_Command) {
		command = p_Command;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean p_Success) {
		success = p_Success;
	}

	public boolean isTimeout() {
		return timeout;
	}

	public void setTimeout(boolean p_Timeout) {
		timeout = p_Timeout;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String p_Response) {
		response = p_Response;
	}

	public boolean isSessionLost() {
		return sessionLost;
	}

	public void setSessionLost(boolean p_SessionLost) {
		this.sessionLost = p_SessionLost;
	}

	public static class CommandResponseBuilder {
		private Command command;
		private boolean success;
		private boolean timeout;
		private boolean sessionLost;
		private String response;

		private CommandResponseBuilder() {
		}

		/**
		 * Optional. The service-mode replies in FCommandService are built without it, so their
		 * command stays null.
		 */
		public CommandResponseBuilder forCommand(Command p_Command) {
			command = p_Command;
			return this;
		}

		public CommandResponseBuilder withResponse(String p_Response) {
			response = p_Response;
			return this;
		}

		/**
		 * Joins the reply lines into one text, each followed by a newline, and drops lines that
		 * are exactly SUCCESS or ERROR. For example, the lines OK 1 and SUCCESS become OK 1 with
		 * one trailing newline. An empty collection gives an empty string, and a null collection
		 * throws.
		 */
		public CommandResponseBuilder withResponse(Collection<String> p_ResponseData) {
			StringBuilder responseBuilder = new StringBuilder();
			p_ResponseData.forEach((responseLine) -> {
				if (!"SUCCESS".equals(responseLine) && !"ERROR".equals(responseLine)) {
					responseBuilder.append(responseLine).append("\n");
				}
			});
			response = responseBuilder.toString();
			return this;
		}

		public CommandResponseBuilder withSuccess(boolean p_Success) {
			success = p_Success;
			return this;
		}

		public CommandResponseBuilder withTimeout(boolean p_Timeout) {
			timeout = p_Timeout;
			return this;
		}

		public CommandResponseBuilder withSessionLost(boolean p_SessionLost) {
			sessionLost = p_SessionLost;
			return this;
		}

		public CommandResponse build() {
			return new CommandResponse(this);
		}
	}
}
