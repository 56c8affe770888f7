package com.tellalio.android.argus.check_ins.timeline.formatters;

import java.util.Locale;

/**
 * Durations in seconds as a clock: "m:ss", or "h:mm:ss" from one hour on. With always-full (or
 * showHours) the hours are always shown.
 */
public class DurationFormatter extends TimeFormatter {
    private static final long serialVersionUID = 1L;

    private boolean mAlwaysFull;

    public DurationFormatter() {
        this(false);
    }

    /**
     * @param alwaysFull whether the hours are shown even when zero.
     */
    public DurationFormatter(boolean alwaysFull) {
        mAlwaysFull = alwaysFull;
    }

    public void setAlwaysFull(boolean alwaysFull) {
        mAlwaysFull = alwaysFull;
    }

    @Override
    public String formatJustNumber(Number value) {
        if (value == null) {
            return EMPTY_VALUE;
        }
        long totalSeconds = Math.max(0L, Math.round(value.doubleValue()));
        long hours = totalSeconds / SECONDS_IN_HOUR;
        long minutes = (totalSeconds % SECONDS_IN_HOUR) / SECONDS_IN_MINUTE;
        long seconds = totalSeconds % SECONDS_IN_MINUTE;
        if (hours > 0 || mAlwaysFull) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
