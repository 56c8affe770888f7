/*
 * Checks the date-then-time flow the check-in form uses, and the upper date bound of a picker
 * opened without future dates. The pickers are dialog fragments. shown idles the main looper
 * before looking one up by tag in the given manager, and selected reads the chosen date from the
 * activity-scoped DatePickerViewModel. Each button click is followed by an idle, so the next
 * dialog or the view model update has been posted before it is read.
 */
package com.tellalio.android.argus.dateTimePicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.addmulticheckin.fragment.TimeAndTagsFragment;
import com.tellalio.android.argus.utils.datetime.DateTimeFormatter;
import com.tellalio.android.host.HostRunner;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The date picker, then the time picker, started as the check-in screens start them; the picked
 * moment reaches the activity's DatePickerViewModel that the screens observe, and is shown.
 */
@RunWith(HostRunner.class)
public class DateTimePickerTest {

    private static DialogFragment shown(FragmentManager manager, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) manager.findFragmentByTag(tag);
        assertNotNull("no picker shown as " + tag, picker);
        return picker;
    }

    private static Date selected(FragmentActivity screen) {
        // The view model is taken with the activity as its owner, so the result written there by
        // fragments under that same owner is seen here.
        return ViewModelProviders.of(screen).get(DatePickerViewModel.class).getSelectedDate().getValue();
    }

    @Test
    public void pickedDateThenTimeAreShownInTheTimeRowOfTheCheckInForm() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the time-and-tags row of the check-in form opens the pickers from its time label
        TimeAndTagsFragment row = TimeAndTagsFragment.newInstance();
        // commitNow attaches the row synchronously, so its view exists for the lookups below.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, row).commitNow();
        TextView timeLabel = row.requireView().findViewById(R.id.time_view)
                .findViewById(R.id.item_checkin_form_action_label);
        timeLabel.performClick();

        // A date three days back stays in the past, so a picker limit on future days cannot reject
        // it.
        Calendar picked = Calendar.getInstance();
        picked.add(Calendar.DAY_OF_MONTH, -3);
        // The date dialog is found in the row's child fragment manager under the tag date. Once
        // the date is confirmed, the time dialog follows under TIME_TAG.
        DatePickerDialog dateDialog = (DatePickerDialog) shown(row.getChildFragmentManager(), "date").getDialog();
        dateDialog.updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TimePickerDialog timeDialog = (TimePickerDialog) shown(row.getChildFragmentManager(), "TIME_TAG").getDialog();
        timeDialog.updateTime(9, 30);
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Date chosen = selected(screen);
        Calendar at = Calendar.getInstance();
        at.setTime(chosen);
        assertEquals(picked.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The label must show exactly what DateTimeFormatter makes of the stored date.
        assertEquals(DateTimeFormatter.format(chosen), timeLabel.getText().toString());
    }

    @Test
    public void pickerWithoutFutureOffersNoDayAfterTheOneItOpensOn() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Date opened = new Date();
        // as the logging screen opens it: newInstance(false), other values as their defaults
        DateTimePickerFragment.Companion.newInstance(false, opened, "TIME_TAG")
                .show(screen.getSupportFragmentManager(), "DATE_TAG");

        // The max date must lie between the moment taken before opening and now. For example, if
        // the picker is opened at t and checked at t plus 40 ms, any maxDate from t to t plus 40
        // ms passes.
        DatePickerDialog dateDialog = (DatePickerDialog) shown(screen.getSupportFragmentManager(), "DATE_TAG").getDialog();
        long maxDate = dateDialog.getDatePicker().getMaxDate();
        assertTrue(maxDate >= opened.getTime() && maxDate <= System.currentTimeMillis());
    }
}
