package de.jallefen.module.deviceserver.domain.transmission;

import java.time.Instant;
import java.util.List;

/**
 * A transmission as clients of the services see it: the device, when it arrived, whether it is
 * valid and its events.
 */
public class Transmission {

    private final long imei;
    private final Instant transmissionTime;
    private final boolean valid;
    private final List<Event> events;

    public Transmission(final long imei, final Instant transmissionTime, final boolean valid, final List<Event> events) {
        this.imei = imei;
        this.transmissionTime = transmissionTime;
        this.valid = valid;
        // The list is kept as passed, not copied, so later changes to it show up in getEvents.
        this.events = events;
    }

    public long getImei() {
        return imei;
    }

    public Instant getTransmissionTime() {
        return transmissionTime;
    }

    public boolean isValid() {
        return valid;
    }

    public List<Event> getEvents() {
        return events;
    }
}
