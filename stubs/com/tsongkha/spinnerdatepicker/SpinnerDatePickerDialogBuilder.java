// A stand-in for the spinnerdatepicker library (com.tsongkha.spinnerdatepicker), which is not served:
// a date dialog built on the platform DatePicker in spinner mode, with only the members this app calls.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;

/** Builds a {@link DatePickerDialog}: context, listener, theme and the date shown first. */
public class SpinnerDatePickerDialogBuilder {
    private Context context;
    private DatePickerDialog.OnDateSetListener callback;
    private int theme = 0;
    private int year = 1980;
    private int monthOfYear = 0;
    private int dayOfMonth = 1;

    public SpinnerDatePickerDialogBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SpinnerDatePickerDialogBuilder callback(DatePickerDialog.OnDateSetListener callback) {
        this.callback = callback;
        return this;
    }

    public SpinnerDatePickerDialogBuilder spinnerTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public SpinnerDatePickerDialogBuilder defaultDate(int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.monthOfYear = monthOfYear;
        this.dayOfMonth = dayOfMonth;
        return this;
    }

    public DatePickerDialog build() {
        if (context == null) throw new IllegalArgumentException("Context must not be null");
        return new DatePickerDialog(context, theme, callback, year, monthOfYear, dayOfMonth);
    }
}
