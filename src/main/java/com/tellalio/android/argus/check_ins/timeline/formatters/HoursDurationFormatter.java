package com.tellalio.android.argus.check_ins.timeline.formatters;

/**
 * Durations in seconds as hours with one decimal, e.g. "7.5 h".
 */
public class HoursDurationFormatter extends TimeFormatter {
    private static final long serialVersionUID = 1L;

    public HoursDurationFormatter() {
        setPreciseFormat(true, 1);
    }

    @Override
    public String getUnit() {
        return "h";
    }

    @Override
    protected double convert(double value) {
        return value / SECONDS_IN_HOUR;
    }
}
