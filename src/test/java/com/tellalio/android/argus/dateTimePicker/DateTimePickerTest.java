package com.tellalio.android.argus.dateTimePicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.tellalio.android.argus.addmulticheckin.fragment.TimeAndTagsFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.tellalio.android.host.HostRunner;

/**
 * The date picker, then the time picker, started as the check-in screens start them; the picked
 * moment reaches the screen's listener and the activity's DatePickerViewModel that the screens observe.
 */
@RunWith(HostRunner.class)
public class DateTimePickerTest {

    private static DialogFragment shown(FragmentActivity screen, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no picker shown as " + tag, picker);
        return picker;
    }

    private static Date selected(FragmentActivity screen) {
        return ViewModelProviders.of(screen).get(DatePickerViewModel.class).getSelectedDate().getValue();
    }

    @Test
    public void pickedDateThenTimeReachTheListenerAndTheViewModel() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<Date> told = new ArrayList<>();
        // as the time-and-tags row of the check-in screen opens it
        DateTimePickerFragment.Companion.newInstance(new TimeAndTagsFragment.TimeAndTagsListener() {
            @Override
            public void onDateChanged(Date date) {
                told.add(date);
            }

            @Override
            public void onTagsChanged(List<String> tags) {
            }
        }).show(screen.getSupportFragmentManager(), "date");

        Calendar picked = Calendar.getInstance();
        picked.add(Calendar.DAY_OF_MONTH, -3);
        DatePickerDialog dateDialog = (DatePickerDialog) shown(screen, "date").getDialog();
        dateDialog.updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, told.size());
        assertEquals(picked.get(Calendar.DAY_OF_YEAR), dayOfYear(told.get(0)));

        TimePickerDialog timeDialog = (TimePickerDialog) shown(screen, "TIME_TAG").getDialog();
        timeDialog.updateTime(9, 30);
        timeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Calendar chosen = Calendar.getInstance();
        chosen.setTime(selected(screen));
        assertEquals(picked.get(Calendar.DAY_OF_YEAR), chosen.get(Calendar.DAY_OF_YEAR));
        assertEquals(9, chosen.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, chosen.get(Calendar.MINUTE));
    }

    @Test
    public void pickerWithoutFutureOffersNoDayAfterTheOneItOpensOn() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Date opened = new Date();
        // as the logging screen opens it: newInstance(false), other values as their defaults
        DateTimePickerFragment.Companion.newInstance(false, opened, "TIME_TAG")
                .show(screen.getSupportFragmentManager(), "DATE_TAG");

        DatePickerDialog dateDialog = (DatePickerDialog) shown(screen, "DATE_TAG").getDialog();
        assertEquals(opened.getTime(), dateDialog.getDatePicker().getMaxDate());
    }

    private static int dayOfYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }
}
