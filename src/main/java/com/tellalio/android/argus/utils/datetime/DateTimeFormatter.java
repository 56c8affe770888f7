package com.tellalio.android.argus.utils.datetime;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/** Texts for a picked check-in date. */
public final class DateTimeFormatter {

    /** Dates within this many milliseconds of now read "Just now". */
    private static final long JUST_NOW_MILLIS = 60_000L;

    private DateTimeFormatter() {
    }

    /** The date and time in the device's medium date and short time style. */
    public static String format(Date date) {
        if (date == null) {
            return "";
        }
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
        return format.format(date);
    }

    /** "Just now" for a date within a minute of now, else {@link #format(Date)}. */
    public static String justNowFormat(Date date) {
        if (date != null && Math.abs(System.currentTimeMillis() - date.getTime()) < JUST_NOW_MILLIS) {
            return "Just now";
        }
        return format(date);
    }
}
