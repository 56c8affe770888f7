package com.tellalio.android.argus.utils.units_converts;

/** Shows values in inches (meters in SI). */
public class InchUnitsConverter implements UnitsConverter {

    /** SI units in one in. */
    private static final double SI_PER_UNIT = 0.0254;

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
        return "in";
    }
}
