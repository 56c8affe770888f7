/*
 * Converts weights between kilograms and pounds by multiplying or dividing by one shared factor,
 * with a double and a float overload for each direction.
 */
package com.tellalio.android.argus.utils;

/** Conversions between kilograms and pounds. */
public final class UnitsConversionUtils {

    public static final double POUNDS_PER_KILOGRAM = 2.2046226218;

    private UnitsConversionUtils() {
    }

    public static double kilogramsToPounds(double kilograms) {
        return kilograms * POUNDS_PER_KILOGRAM;
    }

    public static float kilogramsToPounds(float kilograms) {
        // The product is computed in double and only then narrowed, so 10f gives about 22.046227f.
        return (float) (kilograms * POUNDS_PER_KILOGRAM);
    }

    public static double poundsToKilograms(double pounds) {
        return pounds / POUNDS_PER_KILOGRAM;
    }

    public static float poundsToKilograms(float pounds) {
        return (float) (pounds / POUNDS_PER_KILOGRAM);
    }
}
