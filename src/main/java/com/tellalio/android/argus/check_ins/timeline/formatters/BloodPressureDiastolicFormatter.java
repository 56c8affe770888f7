/*
 * Supplies only the mmHg unit; the number formatting comes from NumberFormatter.
 */
package com.tellalio.android.argus.check_ins.timeline.formatters;

/**
 * Diastolic blood pressure in mmHg.
 */
public class BloodPressureDiastolicFormatter extends NumberFormatter {
    private static final long serialVersionUID = 1L;

    @Override
    public String getUnit() {
        return "mmHg";
    }
}
