/*
 * Shows a reminder time as a 12-hour label and lets the user change it with a TimePicker, saving
 * each change to private shared preferences. onCreateView inflates the binding and passes it to
 * setupViewModel. That method reads any saved time, seeds the picker and label, and registers a
 * listener that writes every picker change back. getConvertedHour formats the label and returns
 * the AM/PM suffix that is stored with the time, so timeValue must be assigned before it runs.
 */
package com.tellalio.android.argus.profile

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TimePicker
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.FragmentReminderSettingsBinding
import com.tellalio.android.argus.diabetesCalendar.DiabetesCalendarViewModel
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.view.XMLTypefaceTextView

class ReminderSettingsFragment : DisposableFragment() {
    companion object {

        /**
         * Preference key whose value holds the 24-hour hour, the unpadded minute and the AM/PM
         * suffix, for example "13:7 PM".
         */
        const val REMINDER_TIME = "Reminder_Time"
        const val PREF = "APP_Preferences"

        /**
         * Creates the fragment with an empty arguments bundle, since this class reads no
         * arguments.
         */
        fun newInstance(): ReminderSettingsFragment {
            val args = Bundle()
            val fragment = ReminderSettingsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var binding: FragmentReminderSettingsBinding
    private lateinit var viewModel: DiabetesCalendarViewModel
    /**
     * Assigned in setupViewModel, and every later access uses !! on the assumption that it has
     * already run.
     */
    private var prefs: SharedPreferences? = null
    private lateinit var timeValue: XMLTypefaceTextView

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {


        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_reminder_settings, container, false)
        viewModel = ViewModelProviders.of(this).get(DiabetesCalendarViewModel::class.java)
        setupViewModel(binding, viewModel)

        return binding.root
    }

    private fun setupViewModel(binding: FragmentReminderSettingsBinding, viewModel: DiabetesCalendarViewModel) {
        binding.viewModel = viewModel
        viewModel.init()
        // The fragment must be attached at this point, because activity!! throws otherwise.
        prefs = activity!!.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        val timeLayout = binding.root.findViewById<RelativeLayout>(R.id.timeLayoutView)
        val timePicker = binding.root.findViewById<TimePicker>(R.id.timePicker)
        timeValue = binding.root.findViewById(R.id.timeValue)
        timePicker.setIs24HourView(false)
        // Tapping the time row only makes the picker visible, and nothing here hides it again.
        timeLayout.setOnClickListener {
            timePicker.visibility = View.VISIBLE
        }
        // Default reminder time when nothing has been saved yet
        var hour = 2
        var minute = 3

        // Saved value has the form "hour:minute AM|PM"
        if (prefs!!.contains(REMINDER_TIME)) {
            val hourMinute = prefs!!.getString(REMINDER_TIME, "")
            val values = hourMinute?.split(":")
            if(values != null) {
                // The stored hour is the 24-hour value written by the listener, so it goes
                // straight to the picker: "13:7 PM" splits into "13" and "7 PM", giving hour 13
                // and minute 7.
                hour = values[0].toInt()
                minute = values[1].split(" ")[0].toInt()
            }
            // Called only to fill the label, and its return value is ignored; with no saved value
            // the label keeps its layout text.
            getConvertedHour(hour, minute)
        }
        timePicker.currentHour = hour
        timePicker.currentMinute = minute
        timePicker.setOnTimeChangedListener { view, hourOfDay, minute ->
            val hourValue: Int
            val minuteValue: Int
            // From API 23 the hour and minute getters replace currentHour and currentMinute.
            if (Build.VERSION.SDK_INT >= 23) {
                hourValue = view.hour
                minuteValue = view.minute
            } else {
                hourValue = view.currentHour
                minuteValue = view.currentMinute
            }
            val timeType = getConvertedHour(hourValue, minuteValue)
            // apply() writes asynchronously, and each change replaces the previous value.
            prefs!!.edit().putString(REMINDER_TIME, "$hourValue:$minuteValue $timeType").apply()
        }
    }

    /**
     * Converts 24-hour to 12-hour time: 0 becomes 12 AM, 12 stays 12 PM and 13 becomes 1 PM.
     * Minutes below 10 get a leading zero, so (0, 5) shows "12:05 AM".
     */
    private fun getConvertedHour(hourOfDay: Int, minute: Int): String {
        var hour = hourOfDay
        val timeType: String
        if (hour > 12) {
            hour -= 12
            timeType = "PM"
        } else if (hour == 0) {
            hour = 12
            timeType = "AM"
        } else if (hour == 12) {
            timeType = "PM"
        } else {
            timeType = "AM"
        }
        val minuteStr: String
        if (minute > 9) {
            minuteStr = minute.toString()
        } else {
            minuteStr = "0$minute"
        }
        timeValue.text = "$hour:$minuteStr $timeType"
        return timeType
    }
}
