/*
 * Domain-level access for one device by imei: its last position, its latest key-value pairs, and
 * creating an event transmission.
 */
package de.jallefen.module.deviceserver.service.transmission;

import de.jallefen.module.deviceserver.domain.transmission.Event;
import de.jallefen.module.deviceserver.domain.transmission.Gps;
import de.jallefen.module.deviceserver.domain.transmission.Transmission;

import java.util.Map;

public interface TransmissionService {

  Gps getLastPosition(long imei);

  Map<String, String> getLastKeyValues(long imei);

  Transmission createEventTransmission(long imei, Event event);

}
