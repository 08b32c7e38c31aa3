/*
 * Tests CommandService against one fixture that the whole class shares, set up once in start and
 * closed in stop. send builds each Command through the builder. The tests use IMEI and offsets
 * from it (+1 to +3), so their sessions and stored settings do not clash. Settings written by one
 * command are read back with Cnf.get, whose response has the form "KEY=value\n".
 */
package de.jallefen.module.deviceserver.service.command;

import static de.jallefen.module.deviceserver.FDeviceServerFixture.IMEI;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.module.deviceserver.FDeviceServerFixture;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.device.FDeviceStandIn;
import stubs.deviceserver.FCommandJobEvents;
import stubs.deviceserver.FDeviceConnection;

class FCommandServiceTest {

	@TempDir
	static Path sFolder;

	static FDeviceServerFixture sServer;

	static CommandService sCommands;

	@BeforeAll
	static void start() throws Exception {
		sServer = new FDeviceServerFixture(sFolder);
		sCommands = sServer.get(CommandService.class);
	}

	@AfterAll
	static void stop() throws Exception {
		sServer.close();
	}

	/**
	 * A null timeout leaves the service's own default in place.
	 */
	private static CommandResponse send(Command.CommandType pType, long pImei, String pCommand, Integer pTimeout) {
		return sCommands.sendCommand(Command.builder().ofType(pType).toImei(pImei).withCommand(pCommand).withTimeout(pTimeout).build());
	}

	@Test
	void pfalCommandIsAnsweredOrTimesOutAndRawCommandGoesOut() {
		// The PFAL type takes the command with or without the "$PFAL," prefix, as this call and
		// the later Cnf.get calls show.
		CommandResponse tAnswer = send(Command.CommandType.PFAL, IMEI, "$PFAL,msg.version.complete.ext", null);
		assertTrue(tAnswer.isSuccess());
		// The answer names the type the fixture's device was started with.
		assertEquals("Hardware:FOX3-3G\n", tAnswer.getResponse());

		// An unknown command gets no answer, so after 300 ms it is reported as a timeout, not as a
		// lost session.
		CommandResponse tSilent = send(Command.CommandType.PFAL, IMEI, "Sys.Unknown", 300);
		assertFalse(tSilent.isSuccess());
		assertTrue(tSilent.isTimeout());

		// RAW sends the line as given, prefix included; the read-back on the next line shows that
		// it reached the device.
		assertTrue(send(Command.CommandType.RAW, IMEI, "$PFAL,Cnf.set,RAW.KEY=raw", null).isSuccess());
		assertEquals("RAW.KEY=raw\n", send(Command.CommandType.PFAL, IMEI, "Cnf.get,RAW.KEY", null).getResponse());
		assertTrue(sServer.get(ICommandService.class).isReachable(IMEI));
	}

	@Test
	void commandJobStopsAtTheFirstFailureAndPublishesItsResult() {
		// The second command asks for a key that was never set and fails, so the third must not
		// run.
		long tJob = sCommands.sendCommand(String.valueOf(IMEI), List.of("Cnf.set,JOB.A=1", "Cnf.get,JOB.MISSING", "Cnf.set,JOB.B=2"));
		assertEquals(Boolean.FALSE, sServer.get(FCommandJobEvents.class).getResult(tJob));
		assertTrue(send(Command.CommandType.PFAL, IMEI, "Cnf.get,JOB.A", null).isSuccess());
		assertFalse(send(Command.CommandType.PFAL, IMEI, "Cnf.get,JOB.B", null).isSuccess());

		// A second job must get a new id and publish its own result.
		long tNext = sCommands.sendCommand(String.valueOf(IMEI), List.of("Cnf.get,JOB.A"));
		assertNotEquals(tJob, tNext);
		assertEquals(Boolean.TRUE, sServer.get(FCommandJobEvents.class).getResult(tNext));
	}

	@Test
	void commandJobWithoutResponsePublishesFailure() throws Exception {
		// an interrupted wait for a device that does not answer leaves the command without response
		sServer.loginScripted(IMEI + 3, false);
		// With the flag set, the wait inside sendCommand is interrupted at once, against a device
		// that never answers.
		Thread.currentThread().interrupt();
		long tJob;
		try {
			tJob = sCommands.sendCommand(String.valueOf(IMEI + 3), List.of("msg.version.complete.ext"));
		} finally {
			// Clears the flag so it does not leak into later code on this thread.
			Thread.interrupted();
		}
		assertEquals(Boolean.FALSE, sServer.get(FCommandJobEvents.class).getResult(tJob));
	}

	@Test
	void secureServiceModeGoesOnAndOff() {
		assertTrue(sCommands.sendSecureServiceModeOnCommand(IMEI).isSuccess());
		assertEquals("Sys.Security.ServiceMode=on\n", send(Command.CommandType.PFAL, IMEI, "Cnf.get,Sys.Security.ServiceMode", null).getResponse());
		assertTrue(sCommands.sendSecureServiceModeOffCommand(IMEI).isSuccess());
		assertEquals("Sys.Security.ServiceMode=off\n", send(Command.CommandType.PFAL, IMEI, "Cnf.get,Sys.Security.ServiceMode", null).getResponse());
	}

	@Test
	void lostAndMissingSessionsAreReported() throws Exception {
		FDeviceStandIn tDevice = new FDeviceStandIn("FOX3-3G");
		FDeviceConnection tSession = sServer.login(IMEI + 1, tDevice.startTcp(0));
		tDevice.stop();
		long tEnd = System.currentTimeMillis() + 5000;
		// Waits up to five seconds for the connection to notice the closed device; otherwise the
		// command could still go out.
		while (tSession.isConnected() && System.currentTimeMillis() < tEnd) {
			Thread.sleep(10);
		}
		CommandResponse tLost = send(Command.CommandType.PFAL, IMEI + 1, "msg.version.complete.ext", 1000);
		// A known but dropped session is reported as lost even though a 1000 ms timeout was given.
		assertTrue(tLost.isSessionLost());
		assertFalse(tLost.isSuccess());

		// IMEI+2 was never logged in; it is also reported as lost, is not reachable, and a RAW
		// command to it fails.
		assertTrue(send(Command.CommandType.PFAL, IMEI + 2, "msg.version.complete.ext", null).isSessionLost());
		assertFalse(sServer.get(ICommandService.class).isReachable(IMEI + 2));
		assertFalse(send(Command.CommandType.RAW, IMEI + 2, "$PFAL,Cnf.set,X=1", null).isSuccess());
	}
}
