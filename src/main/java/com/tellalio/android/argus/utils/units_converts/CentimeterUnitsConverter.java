package com.tellalio.android.argus.utils.units_converts;

/** Shows values in centimeters (meters in SI). */
public class CentimeterUnitsConverter implements UnitsConverter {

    /** SI units in one cm. */
    private static final double SI_PER_UNIT = 0.01;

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
        return "cm";
    }
}
