/*
 * Tests UploadService on one fixture shared by the class. start stores a config resource file and
 * takes its first Resource; every test uploads that resource. One upload goes to a silent scripted
 * device, so it stays RUNNING long enough to be listed, found and aborted. Another goes to the
 * fixture's own device and is polled until it leaves RUNNING. An unknown resource must give no
 * upload.
 */
package de.jallefen.module.deviceserver.service.device.upload;

import static de.jallefen.module.deviceserver.FDeviceServerFixture.IMEI;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.module.deviceserver.FDeviceServerFixture;
import de.jallefen.module.deviceserver.common.upload.UploadState;
import de.jallefen.module.deviceserver.device.FDevice;
import de.jallefen.module.deviceserver.resources.resource.FResource;
import de.jallefen.module.deviceserver.service.resource.Resource;
import de.jallefen.module.deviceserver.service.resource.ResourceFileType;
import de.jallefen.module.deviceserver.service.resource.ResourceService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UploadServiceImplTest {

	@TempDir
	static Path sFolder;

	static FDeviceServerFixture sServer;

	static Resource sResource;

	@BeforeAll
	static void start() throws Exception {
		sServer = new FDeviceServerFixture(sFolder);
		// storeResource returns an Optional, and get() fails the setup if nothing was stored.
		sResource = sServer.get(ResourceService.class).storeResource(UUID.randomUUID(), ResourceFileType.CONFIG, "apn",
				"GPRS.APN=internet".getBytes(StandardCharsets.US_ASCII)).get().getResources().get(0);
	}

	@AfterAll
	static void stop() throws Exception {
		sServer.close();
	}

	private static FDevice device(long pImei) {
		FDevice tDevice = new FDevice();
		tDevice.setImei(pImei);
		return tDevice;
	}

	@Test
	void uploadIsCreatedListedFoundAndAborted() throws Exception {
		long tImei = IMEI + 20;
		// A silent device, so the upload cannot finish before it is aborted.
		sServer.loginScripted(tImei, false);
		UploadService tUploads = sServer.get(UploadService.class);

		// Uses the longer createUpload overload with every argument given.
		Upload tUpload = tUploads.createUpload(sResource, device(tImei), (byte) 1, 64, 5000, (byte) 0, false).get();
		assertEquals(UploadState.RUNNING, tUpload.getUploadState());
		// The device id is the IMEI as a string, and the resource id matches the resource key.
		assertEquals(List.of(String.valueOf(tImei), sResource.getResourceKey()), List.of(tUpload.getDeviceId(), tUpload.getResourceId().toString()));
		assertTrue(tUploads.getUploads().stream().anyMatch(u -> u.getUploadId().equals(tUpload.getUploadId())));
		assertEquals(tUpload.getUploadId(), tUploads.getUploadById(tUpload.getUploadId()).get().getUploadId());
		// Exactly this one upload is active for the device.
		assertEquals(List.of(tUpload.getUploadId()), tUploads.getActiveUploadsByDevice(String.valueOf(tImei)).stream()
				.map(Upload::getUploadId).collect(Collectors.toList()));

		// Aborting a known id returns the upload; a random UUID gives an empty result, as checked
		// below.
		assertTrue(tUploads.abortUpload(tUpload.getUploadId()).isPresent());
		assertEquals(UploadState.ABORTED, tUploads.getUploadById(tUpload.getUploadId()).get().getUploadState());
		// The aborted upload can still be found by id but is no longer active.
		assertTrue(tUploads.getActiveUploadsByDevice(String.valueOf(tImei)).isEmpty());
		assertFalse(tUploads.abortUpload(UUID.randomUUID()).isPresent());
	}

	@Test
	void uploadToTheDeviceFinishes() throws Exception {
		UploadService tUploads = sServer.get(UploadService.class);
		// The short overload, aimed at the fixture's device, which answers.
		Upload tUpload = tUploads.createUpload(sResource, device(IMEI)).get();
		long tEnd = System.currentTimeMillis() + 5000;
		// Polls for up to five seconds until the state leaves RUNNING.
		while (tUploads.getUploadById(tUpload.getUploadId()).get().getUploadState() == UploadState.RUNNING
				&& System.currentTimeMillis() < tEnd) {
			Thread.sleep(10);
		}
		Upload tDone = tUploads.getUploadById(tUpload.getUploadId()).get();
		assertEquals(UploadState.FINISHED, tDone.getUploadState());
		// A finished upload reports progress of exactly 1.0.
		assertEquals(1.0, tDone.getProgress());
	}

	@Test
	void unknownResourceGivesNoUpload() {
		// A random key that was never stored, so the service must not start an upload for it.
		Resource tUnknown = new FResource(UUID.randomUUID().toString(), "", "", "config", "", "x.conf", new byte[1]);
		assertFalse(sServer.get(UploadService.class).createUpload(tUnknown, device(IMEI)).isPresent());
	}
}
