/*
 * Starts a local SMS server, points the provider URL property at it, and sends through FSmsGateway
 * with right and wrong credentials. It then runs the gateway's main with stdout captured and
 * checks the messages the server recorded.
 */
package de.jallefen.module.deviceserver.server.sms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.module.deviceserver.server.sms.provider.ESmsProvider;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.Test;

import stubs.sms.FSmsServer;

class FSmsGatewayTest {

	@Test
	void smsGoesToTheProviderAndMainReportsSuccess() throws Exception {
		// Port 0 picks a free port; the server accepts only these credentials.
		FSmsServer tServer = new FSmsServer(0, "smsuser", "YOUR_PASSWORD");
		tServer.start();
		// Set before any gateway sends, so each request goes to the local server.
		System.setProperty("sms.smskaufen.url", "http://127.0.0.1:" + tServer.getPort() + "/sms");
		PrintStream tOut = System.out;
		ByteArrayOutputStream tPrinted = new ByteArrayOutputStream();
		try {
			assertTrue(new FSmsGateway(ESmsProvider.SMSKAUFEN, "smsuser", "YOUR_PASSWORD").sendSms("+49 170 1234567", "Alarm & more"));
			// A wrong password gives false, and the server records no message for it.
			assertFalse(new FSmsGateway(ESmsProvider.SMSKAUFEN, "smsuser", "wrong").sendSms("00491701234567", "Test"));
			// Only main's output is captured; the finally block restores stdout either way.
			System.setOut(new PrintStream(tPrinted, true));
			FSmsGateway.main(new String[0]);
		} finally {
			System.setOut(tOut);
			System.clearProperty("sms.smskaufen.url");
			tServer.stop();
		}
		assertTrue(tPrinted.toString().contains("Success"));
		// The "&" arrives intact. main's own message is recorded second, after the one successful
		// send above.
		assertEquals(List.of("+49 170 1234567: Alarm & more", "00490000000000: Hallo, das ist ein Test"), tServer.getMessages());
	}
}
