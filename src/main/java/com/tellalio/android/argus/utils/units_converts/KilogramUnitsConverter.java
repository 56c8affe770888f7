package com.tellalio.android.argus.utils.units_converts;

/** Shows values in kilograms (the SI unit itself). */
public class KilogramUnitsConverter implements UnitsConverter {

    /** SI units in one kg. */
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
        return "kg";
    }
}
