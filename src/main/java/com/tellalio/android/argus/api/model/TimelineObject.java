package com.tellalio.android.argus.api.model;

import java.util.List;

/**
 * One tile of the timeline: one or more check-ins shown together on a day.
 */
public interface TimelineObject {

    /** Stable id of the tile (e.g. the remote id of its first check-in). */
    String getId();

    /** The day of the tile, in days since the epoch. */
    long getTimestampInDays();

    /** The check-ins the tile shows. */
    List<ICheckIn> getAssociatedCheckIns();

    /** Whether the tile reacts to taps. */
    boolean isEnabled();
}
