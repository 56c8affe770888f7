/*
 * Hosts the reminder settings screen. onCreate shows ReminderSettingsFragment and sets the toolbar
 * title. The Done button reads the time stored under Reminder_Time in the APP_Preferences file.
 * When a time is stored, it is split into hour and minute, shown in a 12-hour toast and handed to
 * NotificationScheduler as 24-hour values; the screen closes either way.
 */
package com.tellalio.android.argus.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast

import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.notification.NotificationPublisher
import com.tellalio.android.argus.notification.NotificationScheduler
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class ReminderSettingsActivity : BaseFragmentActivity() {
    /**
     * Opened in onCreate and read by the Done handler, so it is assigned before any click can
     * arrive.
     */
    var prefs : SharedPreferences? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        com.tellalio.android.argus.utils.UiUtils.setupFullscreen(this)
        setContentView(R.layout.activity_profile)
        prefs = getSharedPreferences(com.tellalio.android.argus.profile.ReminderSettingsActivity.PREF, Context.MODE_PRIVATE)
        push(ReminderSettingsFragment.newInstance())
        initBackArrow()
        initiSetTitle()
    }

    private fun initiSetTitle() {
        findViewById<XMLTypefaceTextView>(R.id.toolbar_text_view_title)!!.setText(getString(R.string.reminder_title))

    }


    private fun initBackArrow() {
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow)
            .setText(MaterialDesignIconMap.getInstance()["arrow_left"].toString())
        findViewById<CenteredCustomFontView>(R.id.toolbar_back_arrow)
            .setOnClickListener {
                finish()
            }
        findViewById<XMLTypefaceTextView>(R.id.donebtn).setOnClickListener {
            // Nothing is scheduled unless a time was saved, but the screen still finishes.
            if (prefs!!.contains(REMINDER_TIME)) {
                val time = prefs!!.getString(REMINDER_TIME, "")
                val hour: Int
                val min: Int
                // Expects "H:MM", optionally followed by a space-separated suffix after the
                // minutes; e.g. "19:05" gives hour 19 and minute 5.
                val times = time?.split(":")
                if (times != null) {
                    hour = times[0].toInt()
                    min = times[1].split(" ")[0].toInt()
                } else {
                    hour = 0
                    min = 0
                }
                setNotification(hour, min, "Reminder set to ")
            }
            finish()
        }
    }

    private fun setNotification(hour: Int, min: Int, toastMessage: String) {
        // Converts the 24-hour hour for display: 19 becomes 7, 0 becomes 12, and 12 stays 12.
        val hour_ = when {
            hour > 12 -> {
                hour - 12
            }
            hour == 0 -> {
                12
            }
            else -> {
                hour
            }
        }

        // Uses the unconverted input hour, so 12 reads PM and 0 reads AM; e.g. (19, 5) produces
        // "Reminder set to 7:05 PM".
        val am_pm = if (hour >= 12) "PM" else "AM"
        // Pads single-digit minutes with a leading zero, so 5 shows as 05.
        val min_ = if (min > 9) min.toString() else "0$min"
        Toast.makeText(
            this,
            "$toastMessage$hour_:$min_ $am_pm",
            Toast.LENGTH_LONG
        ).show()
        // The scheduler receives the unconverted 24-hour hour and the minute, not the display
        // values.
        NotificationScheduler.setReminder(this, NotificationPublisher::class.java, hour, min, 1, getString(R.string.day_1_notification_msg))

    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(
            0, 0
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
       // Closes this screen when a request made with REQUEST_EXIT comes back with RESULT_OK.
       if (requestCode == REQUEST_EXIT && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    companion object {
        const val REQUEST_EXIT = 1001
        const val REMINDER_TIME = "Reminder_Time"
        const val PREF = "APP_Preferences"
        fun start(context: Context) = context.startActivity(
            Intent(context, ReminderSettingsActivity::class.java)
        )
    }

}
