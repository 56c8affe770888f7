/*
 * Supplies only the mmHg unit on top of NumberFormatter, the same unit as the diastolic formatter.
 */
package com.tellalio.android.argus.check_ins.timeline.formatters;

/**
 * Systolic blood pressure in mmHg.
 */
public class BloodPressureStatolicFormatter extends NumberFormatter {
    private static final long serialVersionUID = 1L;

    @Override
    public String getUnit() {
        return "mmHg";
    }
}
