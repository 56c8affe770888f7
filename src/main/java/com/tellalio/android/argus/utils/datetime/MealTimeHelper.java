package com.tellalio.android.argus.utils.datetime;

import java.util.Calendar;

/** Which meal the time of day stands for. */
public final class MealTimeHelper {

    public static final String BREAKFAST = "breakfast";
    public static final String LUNCH = "lunch";
    public static final String DINNER = "dinner";
    public static final String SNACK = "snack";

    private MealTimeHelper() {
    }

    /**
     * The meal of the current local time: breakfast from 4:00 to 10:59, lunch from 11:00 to 14:59,
     * dinner from 17:00 to 21:59, snack otherwise.
     */
    public static String getMealLabelByTimeOfDay() {
        return getMealLabelForHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    static String getMealLabelForHour(int hourOfDay) {
        if (hourOfDay >= 4 && hourOfDay < 11) {
            return BREAKFAST;
        }
        if (hourOfDay >= 11 && hourOfDay < 15) {
            return LUNCH;
        }
        if (hourOfDay >= 17 && hourOfDay < 22) {
            return DINNER;
        }
        return SNACK;
    }
}
