package com.tellalio.android.argus.check_ins.timeline.formatters;

/**
 * Formatters of time spans given in seconds.
 */
public abstract class TimeFormatter extends NumberFormatter {
    private static final long serialVersionUID = 1L;

    protected static final long SECONDS_IN_MINUTE = 60L;
    protected static final long SECONDS_IN_HOUR = 3600L;
}
