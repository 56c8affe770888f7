package com.tellalio.android.argus.utils.datetime;

import android.text.format.DateUtils;

/** How long ago a moment was, as a short localized text ("5 minutes ago", "Yesterday"). */
public final class DateDifference {

    private static final DateDifference INSTANCE = new DateDifference();

    private DateDifference() {
    }

    public static DateDifference getInstance() {
        return INSTANCE;
    }

    /** The localized time from the timestamp (ms) to now; "" for null. */
    public String getLocalizedDifferenceFromNow(Long timestamp) {
        if (timestamp == null) {
            return "";
        }
        long now = System.currentTimeMillis();
        return DateUtils.getRelativeTimeSpanString(Math.min(timestamp, now), now, DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
