/*
 * Checks TransmissionService against one device-server fixture kept in a temporary folder. Each
 * test stores transmissions directly into the fixture's FTransmissionStore and reads them back
 * through TransmissionService or ITransmissionService. The fixture is built once before all tests
 * and closed after them, so all tests share its store. Each test keeps its data apart by using its
 * own offset from the fixture's IMEI.
 */
package de.jallefen.module.deviceserver.service.transmission;

import static de.jallefen.module.deviceserver.FDeviceServerFixture.IMEI;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.jallefen.module.deviceserver.FDeviceServerFixture;
import de.jallefen.module.deviceserver.domain.transmission.Event;
import de.jallefen.module.deviceserver.domain.transmission.Transmission;
import de.jallefen.module.deviceserver.transmission.FCommandTransmission;
import de.jallefen.module.deviceserver.transmission.FTransmission;
import de.jallefen.module.deviceserver.transmission.data.event.EEventType;
import de.jallefen.module.deviceserver.transmission.extended.FHistoryTransmissionPart;

import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.deviceserver.FTransmissionStore;

class FTransmissionServiceTest {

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
	 * Fills in IMEI, timestamp and validity before storing. It returns the same object, typed as
	 * the caller's transmission, so the caller can keep using it after saving.
	 */
	private static <T extends FTransmission> T save(T pTransmission, long pImei, long pTime, boolean pValid) {
		pTransmission.setImei(pImei);
		pTransmission.setTransmissionTimestamp(pTime);
		pTransmission.setValid(pValid);
		sServer.get(FTransmissionStore.class).save(pTransmission);
		return pTransmission;
	}

	private static FHistoryTransmissionPart position(double pLatitude) {
		FHistoryTransmissionPart tPart = new FHistoryTransmissionPart();
		tPart.createGps().setLatitude(pLatitude);
		return tPart;
	}

	@Test
	void lastPositionAndKeyValues() {
		long tImei = IMEI + 10;
		// The position is stored at time 1000 and the command answer later at 3000, so
		// getLastPosition has to look past the newer answer to find latitude 50.5.
		save(position(50.5), tImei, 1000, true);
		FCommandTransmission tAnswer = FCommandTransmission.createCommandTransmission();
		tAnswer.addContentData("$GPRS.APN=internet");
		// This line has no '=' and is absent from the expected map. The line above becomes the
		// single entry GPRS.APN to internet, with its leading '$' dropped.
		tAnswer.addContentData("$SUCCESS");
		save(tAnswer, tImei, 3000, true);

		TransmissionService tDomain = sServer.get(TransmissionService.class);
		assertEquals(50.5, tDomain.getLastPosition(tImei).getLatitude());
		assertEquals(Map.of("GPRS.APN", "internet"), tDomain.getLastKeyValues(tImei));
	}

	@Test
	void createEventTransmissionSavesAndReturnsIt() {
		long tImei = IMEI + 11;
		Instant tTime = Instant.ofEpochMilli(1700000000000L);
		Transmission tTransmission = sServer.get(TransmissionService.class).createEventTransmission(tImei,
				new Event(tTime, "ALARM", "panic", "Button pressed"));

		assertEquals(tImei, tTransmission.getImei());
		assertTrue(tTransmission.isValid());
		Event tEvent = tTransmission.getEvents().get(0);
		assertEquals(List.of(tTime, "ALARM", "panic", "Button pressed"),
				List.of(tEvent.getEventTime(), tEvent.getType(), tEvent.getSubType(), tEvent.getMessage()));

		// The stored copy comes back as an FCommandTransmission whose event type is the enum
		// EEventType.ALARM, made from the string "ALARM". Its long timestamp matches the returned
		// Instant to the millisecond.
		FCommandTransmission tSaved = (FCommandTransmission) sServer.get(ITransmissionService.class).getLastTransmission(tImei);
		assertEquals(EEventType.ALARM, tSaved.getEvents().get(0).getType());
		assertEquals(tTransmission.getTransmissionTime().toEpochMilli(), tSaved.getTransmissionTimestamp());
	}
}
