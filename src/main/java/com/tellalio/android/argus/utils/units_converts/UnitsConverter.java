package com.tellalio.android.argus.utils.units_converts;

/** Converts a measure between its SI unit (kg, m, ...) and the unit shown to the user. */
public interface UnitsConverter {

    /** The shown value in SI units. */
    double convertToSIUnits(double value);

    /** The SI value in the shown unit. */
    double convertFromSIUnits(double value);

    /** The shown unit, e.g. "lb". */
    CharSequence unitAbbreviation();
}
