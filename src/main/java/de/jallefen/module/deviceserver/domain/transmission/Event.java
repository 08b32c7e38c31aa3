package de.jallefen.module.deviceserver.domain.transmission;

import java.time.Instant;

/**
 * An event as clients of the services see it; the type is the name of an event type, e.g. ALARM.
 */
public class Event {

    private final Instant eventTime;
    private final String type;
    private final String subType;
    private final String message;

    /**
     * The values are kept as given, without checks.
     */
    public Event(final Instant eventTime, final String type, final String subType, final String message) {
        this.eventTime = eventTime;
        this.type = type;
        this.subType = subType;
        this.message = message;
    }

    public Instant getEventTime() {
        return eventTime;
    }

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    public String getMessage() {
        return message;
    }
}
