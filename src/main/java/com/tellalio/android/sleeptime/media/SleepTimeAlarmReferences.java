package com.tellalio.android.sleeptime.media;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The alarm sounds the user can wake up to, by title; the first one is the default. */
public final class SleepTimeAlarmReferences {

    public static final List<String> TITLES_LIST = Collections.unmodifiableList(Arrays.asList(
            "Morning Breeze",
            "Gentle Rise",
            "Bright Day",
            "Classic Bell",
            "Soft Chimes"
    ));

    private SleepTimeAlarmReferences() {
    }
}
