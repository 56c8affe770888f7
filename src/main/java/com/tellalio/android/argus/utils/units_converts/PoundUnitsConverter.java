package com.tellalio.android.argus.utils.units_converts;

/** Shows values in pounds (kilograms in SI). */
public class PoundUnitsConverter implements UnitsConverter {

    /** SI units in one lb. */
    private static final double SI_PER_UNIT = 0.45359237;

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
        return "lb";
    }
}
