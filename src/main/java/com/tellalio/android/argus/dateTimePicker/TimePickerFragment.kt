/*
 * Shows a time picker dialog seeded from the hour and minute of a date passed in the arguments.
 * When a time is set, it replaces only those two fields and stores the result in the
 * activity-scoped DatePickerViewModel. DateTimePickerFragment writes to the same model, so the
 * time chosen here overwrites the date-only value it stored just before.
 */
package com.tellalio.android.argus.dateTimePicker

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.widget.TimePicker
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import java.util.Calendar
import java.util.Date

class TimePickerFragment : DialogFragment(), TimePickerDialog.OnTimeSetListener {

    private lateinit var selectedDate: Date

    companion object {
        private const val INITIAL_DATE_KEY = "INITIAL_DATE_KEY"

        /**
         * With no argument, the picker starts at the current time.
         */
        fun newInstance(
            initialDate: Date = Date()
        ) = TimePickerFragment().apply {
            arguments = bundleOf(INITIAL_DATE_KEY to initialDate)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the initial date as the default values for the picker
        selectedDate = arguments!![INITIAL_DATE_KEY] as Date
        val c = Calendar.getInstance()
        c.time = selectedDate
        val hour = c[Calendar.HOUR_OF_DAY]
        val minute = c[Calendar.MINUTE]
        // Create a new instance of TimePickerDialog and return it
        return TimePickerDialog(activity, this, hour, minute, DateFormat.is24HourFormat(activity))
    }

    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        adjustTime(hourOfDay,minute)

        ViewModelProviders.of(requireActivity())[DatePickerViewModel::class.java].apply {
            selectedDate.value = this@TimePickerFragment.selectedDate
        }
    }

    /**
     * Seconds and milliseconds are kept, so 14:05:30 with a pick of 9 and 40 becomes 09:40:30 on
     * the same day.
     */
    private fun adjustTime(hourOfDay: Int, minute: Int) {
        val c = Calendar.getInstance()
        c.time = selectedDate
        c.set(Calendar.HOUR_OF_DAY, hourOfDay)
        c.set(Calendar.MINUTE, minute)
        selectedDate = c.time
    }
}
