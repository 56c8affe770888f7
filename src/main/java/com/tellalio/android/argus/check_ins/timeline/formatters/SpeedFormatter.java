package com.tellalio.android.argus.check_ins.timeline.formatters;

/**
 * Speeds, stored in meters per second: shown in kilometers or miles per hour.
 */
public class SpeedFormatter extends UnitDependantNumberFormatter {
    private static final long serialVersionUID = 1L;

    public SpeedFormatter() {
        super();
        setPreciseFormat(true, 1);
    }

    @Override
    public String getUnit() {
        return isMetric() ? "km/h" : "mph";
    }

    @Override
    protected double convert(double value) {
        double perHour = value * 3600.0;
        return perHour / (isMetric() ? DistanceFormatter.METERS_IN_KILOMETER : DistanceFormatter.METERS_IN_MILE);
    }
}
