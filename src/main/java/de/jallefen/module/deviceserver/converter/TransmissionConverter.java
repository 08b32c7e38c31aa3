/*
 * Maps a server command transmission to the clients' Transmission, turning millisecond timestamps
 * into Instants and copying its events one by one in the same order.
 */
package de.jallefen.module.deviceserver.converter;

import de.jallefen.module.deviceserver.domain.transmission.Event;
import de.jallefen.module.deviceserver.domain.transmission.Transmission;
import de.jallefen.module.deviceserver.transmission.FCommandTransmission;
import de.jallefen.module.deviceserver.transmission.data.event.FEvent;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the server's transmissions into the clients' domain transmissions.
 */
public class TransmissionConverter {

    public Transmission convert(final FCommandTransmission transmission) {
        final List<Event> events = new ArrayList<>();
        for (final FEvent event : transmission.getEvents()) {
            // The event type becomes the name of its constant, e.g. ALARM; the subtype and message
            // pass through unchanged.
            events.add(new Event(Instant.ofEpochMilli(event.getEventTimestamp()), event.getType().name(),
                    event.getSubType(), event.getMessage()));
        }
        // Timestamps count ms since 1970, so 1000 becomes 1970-01-01T00:00:01Z.
        return new Transmission(transmission.getImei(), Instant.ofEpochMilli(transmission.getTransmissionTimestamp()),
                transmission.isValid(), events);
    }
}
