package com.tellalio.android.movementmonitor.model;

/** Something that happened while the user moved (a start, a pause, ...), at a time. */
public class MovementEvent {
    private final long timestamp;
    private final String event;

    public MovementEvent(long timestamp, String event) {
        this.timestamp = timestamp;
        this.event = event;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getEvent() {
        return event;
    }
}
