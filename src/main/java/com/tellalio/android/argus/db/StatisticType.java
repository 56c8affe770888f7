package com.tellalio.android.argus.db;

import java.util.Calendar;

/**
 * What a {@link Statistic} aggregates: the property value of each check-in ({@link #VALUE}) or the
 * sum of the property over each day, week, month or year.
 */
public enum StatisticType {
    VALUE(-1),
    DAY(Calendar.DAY_OF_YEAR),
    WEEK(Calendar.WEEK_OF_YEAR),
    MONTH(Calendar.MONTH),
    YEAR(Calendar.YEAR);

    private final int calendarField;

    StatisticType(int calendarField) {
        this.calendarField = calendarField;
    }

    /**
     * @return the {@link Calendar} field of the period the values are summed over, -1 for VALUE.
     */
    public int getCalendarField() {
        return calendarField;
    }
}
