/*
 * Shows a weight stored in kilograms. It is converted to pounds whenever the units type is not
 * METRIC, and it is shown with one fraction digit and a "kg" or "lbs" unit.
 */
package com.tellalio.android.argus.check_ins.timeline.formatters;

import com.tellalio.android.argus.api.model.UnitsType;

/**
 * Weights, stored in kilograms: shown in kg or lbs.
 */
public class WeightFormatter extends UnitDependantNumberFormatter {
    private static final long serialVersionUID = 1L;
    public static final double POUNDS_IN_KILOGRAM = 2.20462262185;

    public WeightFormatter() {
        super();
        setPreciseFormat(true, 1);
    }

    public WeightFormatter(UnitsType unitsType) {
        super(unitsType);
        setPreciseFormat(true, 1);
    }

    @Override
    public String getUnit() {
        return isMetric() ? "kg" : "lbs";
    }

    @Override
    protected double convert(double value) {
        // For example, 80 kg × 2.20462262185 ≈ 176.37, which is shown as "176.4 lbs".
        return isMetric() ? value : value * POUNDS_IN_KILOGRAM;
    }

    /**
     * @param includeUnits whether the unit follows the number.
     */
    public CharSequence format(Number value, boolean includeUnits) {
        if (value == null) {
            return EMPTY_VALUE;
        }
        // The unit is added only when both this argument and the instance's include-units setting
        // allow it, because withUnit checks that setting again.
        return includeUnits ? withUnit(formatJustNumber(value), getUnit()) : formatJustNumber(value);
    }
}
