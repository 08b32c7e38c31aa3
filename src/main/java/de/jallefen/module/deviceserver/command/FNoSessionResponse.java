package de.jallefen.module.deviceserver.command;

import java.util.Collections;

/**
 * The response when the device has no session (it is not logged in, or its session was lost): no
 * success, no answer lines.
 */
public class FNoSessionResponse extends FResponse {

	public FNoSessionResponse() {
		// Not a timeout, session lost, and no lines, so isSuccess() is false.
		super(false, true, Collections.<String> emptyList());
	}
}
