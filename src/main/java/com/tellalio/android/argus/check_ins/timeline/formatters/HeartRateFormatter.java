package com.tellalio.android.argus.check_ins.timeline.formatters;

/**
 * Heart rates in beats per minute.
 */
public class HeartRateFormatter extends NumberFormatter {
    private static final long serialVersionUID = 1L;

    @Override
    public String getUnit() {
        return "bpm";
    }
}
