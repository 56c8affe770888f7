package com.tellalio.android.argus.settings;

import android.content.Intent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A calendar month of a year (the month as in {@link Calendar#MONTH}, January = 0), e.g. the month
 * a report covers.
 */
public class MonthAndYear implements Serializable, Comparable<MonthAndYear> {

    private static final long serialVersionUID = 1L;

    /** Intent extra that carries a picked month. */
    public static final String EXTRA_MONTH_AND_YEAR = "MonthAndYear";

    private final int month;
    private final int year;

    public MonthAndYear(int month, int year) {
        this.month = month;
        this.year = year;
    }

    /** The month that contains this time (milliseconds, local time zone). */
    public MonthAndYear(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        this.month = calendar.get(Calendar.MONTH);
        this.year = calendar.get(Calendar.YEAR);
    }

    public static MonthAndYear now() {
        return new MonthAndYear(System.currentTimeMillis());
    }

    /** The month carried by a result intent, or null. */
    public static MonthAndYear fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        Object value = intent.getSerializableExtra(EXTRA_MONTH_AND_YEAR);
        return value instanceof MonthAndYear ? (MonthAndYear) value : null;
    }

    public Intent putInto(Intent intent) {
        return intent.putExtra(EXTRA_MONTH_AND_YEAR, this);
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    /** First millisecond of the month, local time. */
    public long getStartTimestamp() {
        return firstDay().getTimeInMillis();
    }

    /** First millisecond of the next month, local time. */
    public long getEndTimestamp() {
        Calendar calendar = firstDay();
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /** E.g. "March 2024". */
    public String toFormattedString() {
        return new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(firstDay().getTime());
    }

    private Calendar firstDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar;
    }

    @Override
    public int compareTo(MonthAndYear other) {
        return year != other.year ? Integer.compare(year, other.year) : Integer.compare(month, other.month);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MonthAndYear)) return false;
        MonthAndYear that = (MonthAndYear) o;
        return month == that.month && year == that.year;
    }

    @Override
    public int hashCode() {
        return 31 * year + month;
    }

    @Override
    public String toString() {
        return toFormattedString();
    }
}
