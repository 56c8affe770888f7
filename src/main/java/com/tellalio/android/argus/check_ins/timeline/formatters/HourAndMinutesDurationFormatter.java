/*
 * Shows a duration in seconds as hours and minutes without using the base class's convert or
 * formatNumber, so precision settings have no effect. formatJustNumber gives a clock-style "7:30",
 * and format builds "7 h 30 min" with each unit added through withUnit.
 */
package com.tellalio.android.argus.check_ins.timeline.formatters;

import android.text.SpannableStringBuilder;

import com.tellalio.android.argus.check_ins.timeline.decorators.TextDecorator;

/**
 * Durations in seconds as hours and minutes, e.g. "7 h 30 min" (minutes only below one hour).
 */
public class HourAndMinutesDurationFormatter extends TimeFormatter {
    private static final long serialVersionUID = 1L;

    @Override
    public String formatJustNumber(Number value) {
        if (value == null) {
            return EMPTY_VALUE;
        }
        // Rounds to the nearest whole minute and clamps negatives to zero. For example, 27000 s
        // gives 450 min, which is 7 h 30 min, and 89 s rounds to 1 min.
        long totalMinutes = Math.max(0L, Math.round(value.doubleValue() / SECONDS_IN_MINUTE));
        long hours = totalMinutes / 60;
        long minutes = totalMinutes % 60;
        // Minutes are zero-padded only after an hour part, so 3900 s gives "1:05" but 300 s gives
        // just "5".
        return hours > 0 ? hours + ":" + (minutes < 10 ? "0" : "") + minutes : String.valueOf(minutes);
    }

    @Override
    public CharSequence format(Number value, TextDecorator decorator) {
        if (value == null) {
            return super.format(null, decorator);
        }
        long totalMinutes = Math.max(0L, Math.round(value.doubleValue() / SECONDS_IN_MINUTE));
        long hours = totalMinutes / 60;
        long minutes = totalMinutes % 60;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (hours > 0) {
            builder.append(withUnit(String.valueOf(hours), "h"));
            builder.append(' ');
        }
        builder.append(withUnit(String.valueOf(minutes), "min"));
        return decorator != null ? decorator.decorate(builder) : builder;
    }
}
