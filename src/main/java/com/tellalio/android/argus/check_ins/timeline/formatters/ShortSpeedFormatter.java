package com.tellalio.android.argus.check_ins.timeline.formatters;

/**
 * Speeds with whole numbers only (for small spaces such as notifications).
 */
public class ShortSpeedFormatter extends SpeedFormatter {
    private static final long serialVersionUID = 1L;

    public ShortSpeedFormatter() {
        super();
        setPreciseFormat(false);
    }
}
