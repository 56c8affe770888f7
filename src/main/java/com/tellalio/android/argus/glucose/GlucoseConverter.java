package com.tellalio.android.argus.glucose;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * Blood glucose units: the server keeps mg/dL, a user may read and enter mmol/L
 * (1 mmol/L = 18.0182 mg/dL).
 */
public class GlucoseConverter {

    public static final String MMOL_PER_L = "mmol/L";
    public static final String MG_PER_DL = "mg/dL";
    private static final double MG_DL_PER_MMOL_L = 18.0182;

    private GlucoseConverter() {
    }

    private static boolean usesMmol(UserProfile profile) {
        return profile != null && MMOL_PER_L.equalsIgnoreCase(profile.getGlucoseUnitsOrDefault());
    }

    /** A server value (mg/dL) in the user's units. */
    public static double convertFromServerValue(double serverValue, UserProfile profile) {
        return usesMmol(profile) ? serverValue / MG_DL_PER_MMOL_L : serverValue;
    }

    /** A value in the user's units as the server keeps it (mg/dL). */
    public static double convertToServerValue(double userValue, UserProfile profile) {
        return usesMmol(profile) ? userValue * MG_DL_PER_MMOL_L : userValue;
    }

    /** The value with at most one decimal ("5.6", "120"), always with a dot. */
    public static String formatGlucose(double value) {
        double rounded = Math.round(value * 10.0) / 10.0;
        if (rounded == Math.rint(rounded)) {
            return String.valueOf((long) rounded);
        }
        return String.format(Locale.US, "%.1f", rounded);
    }

    public static String formatGlucose(float value) {
        return formatGlucose((double) value);
    }

    /** The hint string of the glucose field in the given units. */
    public static int setupUnitHint(String units) {
        return MMOL_PER_L.equalsIgnoreCase(units) ? R.string.glucose_unit_mmol : R.string.glucose_unit_mg;
    }

    /** Parses a typed number, accepting a dot or the locale's decimal separator. */
    public static Number toDecimal(String text) throws ParseException {
        String trimmed = text.trim();
        if (trimmed.isEmpty()) {
            throw new ParseException("empty value", 0);
        }
        try {
            return Double.valueOf(trimmed.replace(',', '.'));
        } catch (NumberFormatException e) {
            return NumberFormat.getNumberInstance(Locale.getDefault()).parse(trimmed);
        }
    }
}
