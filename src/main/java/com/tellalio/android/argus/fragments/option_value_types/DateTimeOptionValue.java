package com.tellalio.android.argus.fragments.option_value_types;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A date and/or time row. The mode's bit 2 shows the date, bit 1 the time. The pickers start at
 * the preset date when there is no value and keep to the min and max dates.
 */
public class DateTimeOptionValue extends OptionValue<Date> {
    public static final int MODE_TIME = 1;
    public static final int MODE_DATE = 2;

    private final Date presetDate;
    private final Date minDate;
    private final Date maxDate;
    private final TimeZone timeZone;
    private final int mode;
    private final SimpleDateFormat dateFormat;

    public DateTimeOptionValue(int id, boolean enabled, CharSequence title, Date value, Date presetDate,
                               Date minDate, Date maxDate, TimeZone timeZone, int mode, SimpleDateFormat dateFormat) {
        super(id, enabled, title, value);
        this.presetDate = presetDate;
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.timeZone = timeZone != null ? timeZone : TimeZone.getDefault();
        this.mode = mode;
        this.dateFormat = dateFormat;
    }

    public Date getPresetDate() {
        return presetDate;
    }

    public Date getMinDate() {
        return minDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public int getMode() {
        return mode;
    }

    public SimpleDateFormat getDateFormat() {
        return dateFormat;
    }
}
