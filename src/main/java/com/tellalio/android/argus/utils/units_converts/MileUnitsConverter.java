package com.tellalio.android.argus.utils.units_converts;

/** Shows values in miles (meters in SI). */
public class MileUnitsConverter implements UnitsConverter {

    /** SI units in one mi. */
    private static final double SI_PER_UNIT = 1609.344;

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
        return "mi";
    }
}
