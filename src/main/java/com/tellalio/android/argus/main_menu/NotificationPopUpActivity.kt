/*
 * Turns the user's answer to a reminder prompt into a notification scheduled through
 * NotificationScheduler, then closes the activity. onCreate loads the preferences and both
 * reminder texts first, because every click handler reads them. Accepting now, or at a picked
 * time, goes through setNotification, which shows a 12-hour toast, stores the time under
 * REMINDER_TIME and schedules with the day-one text. showTimePicker reads that stored value back.
 * Declining schedules with the day-two text instead.
 */
package com.tellalio.android.argus.main_menu

import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast
import com.tellalio.android.argus.R
import com.tellalio.android.argus.notification.NotificationPublisher
import com.tellalio.android.argus.notification.NotificationScheduler
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.XMLTypefaceTextView
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

open class NotificationPopUpActivity : DisposableActivity() {

    private lateinit var prefs: SharedPreferences
    private var day1Message = ""
    private var day2Message = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.setupFullscreen(this)
        setContentView(R.layout.activity_notification_popup)

        prefs = getSharedPreferences(PREF, Context.MODE_PRIVATE)
        day1Message = getString(R.string.day_1_notification_msg)
        day2Message = getString(R.string.day_7_notification_msg)
        val notifications = AZB.getLessonNotifications()
        // A "day-2-inactive-message" entry in the lesson notification map replaces the resource
        // text, and toString() is applied to whatever value is stored there.
        if (notifications.containsKey("day-2-inactive-message")) {
            day2Message = notifications["day-2-inactive-message"].toString()
        }
        findViewById<XMLTypefaceTextView>(R.id.yesPlease).setOnClickListener {
            // Takes the current hour and minute as 24-hour numbers by formatting now as HH:mm and
            // splitting it, so 09:05 becomes hour 9 and minute 5.
            val dateFormat: DateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
            val list = dateFormat.format(Date()).split(":")
            val hour = Integer.parseInt(list[0])
            val min = Integer.parseInt(list[1])
            setNotification(hour, min, getString(R.string.reminder_set_for))
            finish()
        }
        findViewById<XMLTypefaceTextView>(R.id.chooseDifferentTime).setOnClickListener {
            showTimePicker()
        }
        findViewById<XMLTypefaceTextView>(R.id.notNow).setOnClickListener {
            val selectedTime = Calendar.getInstance()
            selectedTime.time = Date()
            //48 hours later
            selectedTime.add(Calendar.HOUR_OF_DAY, 48)
            // Only the hour and minute of the time 48 hours ahead are passed on, and the date
            // itself is dropped.
            val hour = selectedTime.get(Calendar.HOUR_OF_DAY)
            val min = selectedTime.get(Calendar.MINUTE)
            // Passes 2 and the day-two text, where setNotification passes 1 and the day-one text.
            NotificationScheduler.setReminder(this, NotificationPublisher::class.java, hour, min, 2, day2Message)
            finish()
        }
    }

    private fun setNotification(hour: Int, min: Int, toastMessage: String) {
        var selectedHour = hour
        var timeSet: String
        // Converts to 12-hour form for the toast only: 13 becomes 1 PM, 12 stays 12 PM, 0 becomes
        // 12 AM, and 1 to 11 keep AM.
        if (selectedHour > 12) {
            selectedHour -= 12
            timeSet = "PM"
        } else if (selectedHour == 12) {
            timeSet = "PM"
        } else if (selectedHour == 0) {
            selectedHour += 12
            timeSet = "AM"
        } else {
            timeSet = "AM"
        }
        val minutes = if (min > 9) min.toString() else "0" + min
        Toast.makeText(this, "$toastMessage $selectedHour:$minutes $timeSet", Toast.LENGTH_LONG)
                .show()
        // Stores the unconverted 24-hour hour and the unpadded minute with the suffix, so 13 and 5
        // give "13:5 PM", which is the format showTimePicker parses.
        prefs.edit().putString(
                REMINDER_TIME,
                hour.toString() + ":" + min + " " + timeSet
        ).apply()
        //Day 1
        NotificationScheduler.setReminder(this, NotificationPublisher::class.java, hour, min, 1, day1Message)
    }

    private fun showTimePicker() {
        val dateFormat: DateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        val list = dateFormat.format(Date()).split(":")
        var hour = Integer.parseInt(list[0])
        var min = Integer.parseInt(list[1])
        if (prefs.contains(REMINDER_TIME)) {
            val reminderTime = prefs.getString(
                    REMINDER_TIME,
                    ""
            )
            // For "13:5 PM" the split gives "13" and "5 PM", and the minute part is cut at the
            // space, which yields hour 13 and minute 5.
            reminderTime?.split(":")?.let {
                hour = Integer.parseInt(it[0])
                min = Integer.parseInt(it[1].split(" ")[0])
            }
        }

        val mTimePicker = TimePickerDialog(
                this,
                android.R.style.Theme_Holo_Light_Dialog_NoActionBar, TimePickerDialog.OnTimeSetListener
        { view, hourOfDay, minute ->
            setNotification(
                hourOfDay,
                minute,
                getString(R.string.reminder_set_for)
            )
            finish()
        }, hour, min, false
        )
        mTimePicker.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mTimePicker.show()
    }

    companion object {
        const val PREF = "APP_Preferences"
        const val REMINDER_TIME = "Reminder_Time"
        fun start(context: Context) {
            context.startActivity(Intent(context, NotificationPopUpActivity::class.java))
        }
    }
}
