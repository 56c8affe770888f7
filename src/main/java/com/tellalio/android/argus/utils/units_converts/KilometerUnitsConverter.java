package com.tellalio.android.argus.utils.units_converts;

/** Shows values in kilometers (meters in SI). */
public class KilometerUnitsConverter implements UnitsConverter {

    /** SI units in one km. */
    private static final double SI_PER_UNIT = 1000.0;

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
        return "km";
    }
}
