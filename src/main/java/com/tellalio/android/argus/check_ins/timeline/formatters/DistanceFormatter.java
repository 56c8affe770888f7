/*
 * Divides meters by 1000 or by 1609.344, depending on whether the units are metric, and labels the
 * result km or mi. Both constructors call setPreciseFormat(true, 2); the second also sets the
 * units and whether the unit text is included.
 */
package com.tellalio.android.argus.check_ins.timeline.formatters;

import com.tellalio.android.argus.api.model.UnitsType;

/**
 * Distances, stored in meters: shown in kilometers or miles.
 */
public class DistanceFormatter extends UnitDependantNumberFormatter {
    private static final long serialVersionUID = 1L;
    public static final double METERS_IN_KILOMETER = 1000.0;
    public static final double METERS_IN_MILE = 1609.344;

    public DistanceFormatter() {
        super();
        setPreciseFormat(true, 2);
    }

    public DistanceFormatter(UnitsType unitsType, boolean includeUnits) {
        super(unitsType);
        setPreciseFormat(true, 2);
        setIncludeUnits(includeUnits);
    }

    @Override
    public String getUnit() {
        return isMetric() ? "km" : "mi";
    }

    @Override
    protected double convert(double value) {
        // Example: 5000 meters gives 5.0 in metric and about 3.107 in imperial units.
        return value / (isMetric() ? METERS_IN_KILOMETER : METERS_IN_MILE);
    }
}
