package com.tellalio.android.argus.utils;

import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.utils.units_converts.CentimeterUnitsConverter;
import com.tellalio.android.argus.utils.units_converts.InchUnitsConverter;
import com.tellalio.android.argus.utils.units_converts.KilogramUnitsConverter;
import com.tellalio.android.argus.utils.units_converts.MinuteUnitsConverter;
import com.tellalio.android.argus.utils.units_converts.PoundUnitsConverter;
import com.tellalio.android.argus.utils.units_converts.UnitsConverter;

/** The converter that shows a measure in the user's unit system (imperial when none is given). */
public final class ConvertersUtils {

    private ConvertersUtils() {
    }

    private static boolean isImperial(UnitsType units) {
        return (units != null ? units : UnitsType.DEFAULT) == UnitsType.IMPERIAL;
    }

    /** Body weight: pounds or kilograms. */
    public static UnitsConverter getWeightConverter(UnitsType units) {
        return isImperial(units) ? new PoundUnitsConverter() : new KilogramUnitsConverter();
    }

    /** Stride lengths: inches or centimeters. */
    public static UnitsConverter getLengthConverter(UnitsType units) {
        return isImperial(units) ? new InchUnitsConverter() : new CentimeterUnitsConverter();
    }

    /** Body height: inches (shown as feet and inches) or centimeters. */
    public static UnitsConverter getHeightConverter(UnitsType units) {
        return isImperial(units) ? new InchUnitsConverter() : new CentimeterUnitsConverter();
    }

    /** Sleep-time durations, in minutes in every unit system. */
    public static UnitsConverter getSleepTimeConverter(UnitsType units) {
        return new MinuteUnitsConverter();
    }
}
