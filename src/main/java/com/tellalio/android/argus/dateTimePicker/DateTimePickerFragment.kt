/*
 * Shows a date picker dialog seeded from its fragment arguments, then chains into the time picker
 * for the rest of the date. When a day is picked, onDateSet merges it into the stored date,
 * keeping the time of day. It then opens TimePickerFragment with that date under timeTag. It
 * writes the date to the activity-scoped DatePickerViewModel and notifies the listener. The
 * listener lives in the companion object, so every instance shares it, and it is reset both by the
 * argument-based factory and on a final destroy.
 */
package com.tellalio.android.argus.dateTimePicker

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.addmulticheckin.fragment.TimeAndTagsFragment
import java.util.Calendar
import java.util.Date

class DateTimePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    private var allowFutureDateTime = true
    private lateinit var selectedDate: Date
    private lateinit var timeTag: String

    companion object {
        private const val ALLOW_FUTURE_DATE_TIME_KEY = "ALLOW_FUTURE_DATE_TIME_KEY"
        private const val INITIAL_DATE_KEY = "INITIAL_DATE_KEY"
        private const val TIME_TAG_KEY = "TIME_TAG_KEY"
        private const val TIME_TAG = "TIME_TAG"
        /**
         * Companion state is shared by all instances, so it survives a fragment being recreated,
         * for example on rotation, unlike instance fields.
         */
        private var listener: TimeAndTagsFragment.TimeAndTagsListener = TimeAndTagsFragment.TimeAndTagsListener.NULL

        // Stores the listener globally and creates a picker with default arguments
        fun newInstance(
            timeAndTagsListener: TimeAndTagsFragment.TimeAndTagsListener
        ): DateTimePickerFragment {
            // The order matters: the inner newInstance() resets the listener to NULL, so it must
            // be assigned afterwards in also.
            return newInstance().also { listener = timeAndTagsListener }
        }

        fun newInstance(
            allowFutureDateTime: Boolean = true,
            initialDate: Date = Date(),
            timeTag: String = TIME_TAG
        ) = DateTimePickerFragment().apply {
            // Clears any listener left by an earlier picker, so a picker built without one
            // notifies nobody.
            listener = TimeAndTagsFragment.TimeAndTagsListener.NULL
            arguments = bundleOf(
                ALLOW_FUTURE_DATE_TIME_KEY to allowFutureDateTime,
                INITIAL_DATE_KEY to initialDate,
                TIME_TAG_KEY to timeTag
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        initFieldsFromArguments()
        val calendar = Calendar.getInstance()
        calendar.time = selectedDate

        // Create a new instance of DatePickerDialog and return it
        val datePickerDialog = DatePickerDialog(requireActivity(), this, calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH))
        // The cap is taken once, when the dialog is built, so days after that moment cannot be
        // chosen.
        if (!allowFutureDateTime) {
            datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
        }
        return datePickerDialog
    }

    private fun initFieldsFromArguments() {
        // The non-null assertions throw if the fragment was created without these arguments, and
        // the casts rely on the types newInstance stores.
        selectedDate = arguments!![INITIAL_DATE_KEY] as Date
        timeTag = arguments!![TIME_TAG_KEY] as String
        allowFutureDateTime = arguments!![ALLOW_FUTURE_DATE_TIME_KEY] as Boolean
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        setSelectedDate(year, month, day)
        // The time picker receives the merged date, so it opens on the hour and minute of the
        // original date.
        showTimePicker()

        ViewModelProviders.of(requireActivity())[DatePickerViewModel::class.java].apply {
            selectedDate.value = this@DateTimePickerFragment.selectedDate
        }
        listener.onDateChanged(this.selectedDate)
    }

    override fun onDestroy() {
        super.onDestroy()
        // During a configuration change the recreated fragment still needs the listener, so it is
        // cleared only on a real destroy.
        if (activity?.isChangingConfigurations != true) {
            listener = TimeAndTagsFragment.TimeAndTagsListener.NULL
        }
    }

    /**
     * Calendar months are zero-based, like DatePicker's month, so the value passes straight
     * through, and the hour, minute and second of the old date are kept.
     */
    private fun setSelectedDate(year: Int, month: Int, day: Int) {
        val c = Calendar.getInstance()
        c.time = selectedDate
        c.set(Calendar.YEAR, year)
        c.set(Calendar.MONTH, month)
        c.set(Calendar.DAY_OF_MONTH, day)
        selectedDate = c.time
    }

    private fun showTimePicker() {
        TimePickerFragment.newInstance(selectedDate).
            show(parentFragmentManager, timeTag)
    }
}
