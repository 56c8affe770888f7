package com.tellalio.android.argus.check_ins.timeline.formatters;

import com.tellalio.android.argus.api.model.UnitsType;

/**
 * Distances, stored in meters: short ones in meters or feet, longer ones in kilometers or miles.
 */
public class DynamicDistanceFormatter extends DistanceFormatter {
    private static final long serialVersionUID = 1L;
    private static final double FEET_IN_METER = 3.28083989501;
    /** Below this many meters (metric) or a tenth of a mile (imperial) the short unit is used. */
    private static final double SHORT_DISTANCE_METERS = 1000.0;
    private static final double SHORT_DISTANCE_MILES = 0.1;

    private transient boolean mShort;

    public DynamicDistanceFormatter() {
        super();
    }

    public DynamicDistanceFormatter(UnitsType unitsType, boolean includeUnits) {
        super(unitsType, includeUnits);
    }

    @Override
    public String formatJustNumber(Number value) {
        if (value == null) {
            return EMPTY_VALUE;
        }
        double meters = value.doubleValue();
        mShort = isMetric() ? meters < SHORT_DISTANCE_METERS : meters / METERS_IN_MILE < SHORT_DISTANCE_MILES;
        if (mShort) {
            return formatNumberWithoutFraction(isMetric() ? meters : meters * FEET_IN_METER);
        }
        return super.formatJustNumber(value);
    }

    private String formatNumberWithoutFraction(double value) {
        return String.valueOf(Math.round(value));
    }

    @Override
    public String getUnit() {
        if (mShort) {
            return isMetric() ? "m" : "ft";
        }
        return super.getUnit();
    }
}
