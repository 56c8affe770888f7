package com.tellalio.android.argus.utils.units_converts;

/** Shows values in minutes, kept as they are. */
public class MinuteUnitsConverter implements UnitsConverter {

    /** SI units in one min. */
    private static final double SI_PER_UNIT = 1.0;

    @Override
    public double convertToSIUnits(double value) {
        return value * SI_PER_UNIT;
    }

    @Override
    public double convertFromSIUnits(double value) {
        return value / SI_PER_UNIT;
    }

    @Override
    public CharSequence unitAbbreviation() {
        return "min";
    }
}
