package com.tellalio.android.argus.tracking.steps;

import java.util.Comparator;

/** Orders timestamps from the oldest to the newest. */
public class TimestampComparator implements Comparator<Long> {
    @Override
    public int compare(Long first, Long second) {
        return Long.compare(first, second);
    }
}
