/*
 * Tests FileTransferService.downloadFile on one fixture shared by the class. downloadFile returns
 * whether a transfer was started, and the outcome arrives later through the listener. FOutcomes
 * records each callback as "<outcome> <IMEI>" in a queue, and next waits for the first entry.
 * Scripted devices at IMEI+30 (silent) and IMEI+31 ($ERROR) and an IMEI+32 that never logs in
 * produce the blocked, error and not-connected outcomes.
 */
package de.jallefen.module.deviceserver.service.filetransfer;

import static de.jallefen.module.deviceserver.FDeviceServerFixture.IMEI;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.module.deviceserver.FDeviceServerFixture;

import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileTransferServiceImplTest {

	@TempDir
	static Path sFolder;

	static FDeviceServerFixture sServer;

	@BeforeAll
	static void start() throws Exception {
		sServer = new FDeviceServerFixture(sFolder);
	}

	@AfterAll
	static void stop() throws Exception {
		sServer.close();
	}

	/**
	 * Keeps the outcomes as "<outcome> <IMEI>".
	 */
	static class FOutcomes extends LinkedBlockingQueue<String> implements FileTransferDownloadListener {

		/**
		 * LinkedBlockingQueue is Serializable, so the subclass declares its own version id.
		 */
		private static final long serialVersionUID = 1L;

		public void success(long pImei) {
			// The queue is unbounded, so add never blocks the caller of the listener.
			add("success " + pImei);
		}

		public void blocked(long pImei) {
			add("blocked " + pImei);
		}

		public void notConnected(long pImei) {
			add("notConnected " + pImei);
		}

		public void timeoutReceived(long pImei) {
			add("timeoutReceived " + pImei);
		}

		public void errorReceived(long pImei) {
			add("errorReceived " + pImei);
		}
	}

	private static String next(BlockingQueue<String> pOutcomes) throws InterruptedException {
		// Returns null after five seconds, so a missing outcome fails the following assertEquals.
		return pOutcomes.poll(5, TimeUnit.SECONDS);
	}

	@Test
	void fileIsDownloadedToTheDevice() throws Exception {
		FOutcomes tOutcomes = new FOutcomes();
		byte[] tFile = new byte[1500];
		for (int i = 0; i < tFile.length; i++) {
			// The byte cast wraps, so the values repeat 0..255; for example i = 256 stores 0.
			tFile[i] = (byte) i;
		}
		// True only means the transfer started; success comes later through the listener.
		assertTrue(sServer.get(FileTransferService.class).downloadFile(String.valueOf(IMEI), tFile, tOutcomes));
		assertEquals("success " + IMEI, next(tOutcomes));
	}

	@Test
	void busyAndErroringDevicesAreReported() throws Exception {
		FileTransferService tService = sServer.get(FileTransferService.class);
		FOutcomes tOutcomes = new FOutcomes();
		sServer.loginScripted(IMEI + 30, false);
		sServer.loginScripted(IMEI + 31, true);

		assertTrue(tService.downloadFile(String.valueOf(IMEI + 30), new byte[10], tOutcomes));
		// A second download to the same device while the first is pending is accepted but reported
		// as blocked.
		assertTrue(tService.downloadFile(String.valueOf(IMEI + 30), new byte[10], tOutcomes));
		assertEquals("blocked " + (IMEI + 30), next(tOutcomes));

		// The return value is not checked; only the listener's error outcome is.
		tService.downloadFile(String.valueOf(IMEI + 31), new byte[10], tOutcomes);
		assertEquals("errorReceived " + (IMEI + 31), next(tOutcomes));
		tService.downloadFile(String.valueOf(IMEI + 32), new byte[10], tOutcomes);
		assertEquals("notConnected " + (IMEI + 32), next(tOutcomes));
	}

	@Test
	void badDeviceIdThrowsAndNoDataDoesNotStart() {
		FileTransferService tService = sServer.get(FileTransferService.class);
		// An id that is not a number throws instead of returning false.
		assertThrows(IllegalArgumentException.class, () -> tService.downloadFile("device", new byte[1], new FOutcomes()));
		// Empty data returns false, and no transfer starts.
		assertFalse(tService.downloadFile(String.valueOf(IMEI), new byte[0], new FOutcomes()));
	}
}
