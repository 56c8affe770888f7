/*
 * Shows a date-time option in two TextViews inside a ViewGroup, found by the action_date and
 * action_time ids. The constructor takes two formatters and two placeholder strings and rejects
 * any null. fillOptionView formats the stored Date in the option's time zone, or writes the date
 * pattern and "---" when no Date is stored. setViewState uses the option's mode bits to show or
 * hide each field and applies the option's enabled flag to the row and both fields.
 */
package com.tellalio.android.argus.fragments.option_value_fillers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.fragments.option_value_types.DateTimeOptionValue;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeOptionValueViewFiller implements OptionValueViewFiller<ViewGroup, DateTimeOptionValue> {
    private static String DATE_FORMAT = "DD/MM/YYYY";
    private SimpleDateFormat mTimeFormatter;
    private SimpleDateFormat mDateFormatter;
    private String mNoTimePlaceholder;
    private String mNoDatePlaceholder;

    public DateTimeOptionValueViewFiller(SimpleDateFormat timeFormatter, String noTimePlaceholder,
                                         SimpleDateFormat dateFormatter, String noDatePlaceholder)
    {
        if(timeFormatter == null) {
            throw new NullPointerException("Time formatter cannot be null!");
        }
        if(dateFormatter == null) {
            throw new NullPointerException("Date formatter cannot be null!");
        }
        if(noTimePlaceholder == null) {
            throw new NullPointerException("Time placeholder cannot be null!");
        }
        if(noDatePlaceholder == null) {
            throw new NullPointerException("Date placeholder cannot be null!");
        }
        mTimeFormatter = timeFormatter;

        mDateFormatter = dateFormatter;

        mNoTimePlaceholder = noTimePlaceholder;

        mNoDatePlaceholder = noDatePlaceholder;
    }

    @Override
    public void fillOptionView(ViewGroup view, DateTimeOptionValue value) {
        TextView dateTv = (TextView) view.findViewById(R.id.action_date);
        TextView timeTv = (TextView) view.findViewById(R.id.action_time);

        Date date = value.getValue();
        if(date != null) {
            // The formatters are shared fields that keep whatever zone the previous option gave
            // them, so the zone is set again before every format.
            mTimeFormatter.setTimeZone(value.getTimeZone());
            mDateFormatter.setTimeZone(value.getTimeZone());
            dateTv.setText(mDateFormatter.format(date));
            timeTv.setText(mTimeFormatter.format(date));
        } else {
            if(mDateFormatter != null) {
                // A pattern equal to MM/dd/yyyy in any letter case is shown as mm/dd/yyyy; any
                // other pattern, such as dd.MM.yyyy, is shown exactly as written.
                String datePlaceholder = mDateFormatter.toPattern().equalsIgnoreCase("MM/dd/yyyy") ? "mm/dd/yyyy" : mDateFormatter.toPattern();
                dateTv.setText(datePlaceholder);
            } else {
                dateTv.setText(DATE_FORMAT);
            }
            timeTv.setText("---");
        }
    }

    @Override
    public void setViewState(View parentView, ViewGroup view, DateTimeOptionValue value) {
        parentView.setClickable(value.isEnabled());
        parentView.setEnabled(value.isEnabled());
        TextView dateTv = (TextView) view.findViewById(R.id.action_date);
        TextView timeTv = (TextView) view.findViewById(R.id.action_time);

        // With these masks, mode 3 shows both fields, 2 only the date, 1 only the time, and 0
        // hides both.
        int mode = value.getMode();

        // bit 2 shows the date field, bit 1 shows the time field
        dateTv.setVisibility((mode & 2) == 2 ? View.VISIBLE : View.GONE);
        timeTv.setVisibility((mode & 1) == 1 ? View.VISIBLE: View.GONE);

        dateTv.setEnabled(value.isEnabled());
        timeTv.setEnabled(value.isEnabled());
    }
}
