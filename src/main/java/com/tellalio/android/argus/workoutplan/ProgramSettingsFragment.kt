package com.tellalio.android.argus.workoutplan

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansPreferences
import java.util.Date

/**
 * The settings of the user's legacy plan program: the program, its start date, training days and
 * reminder time; the user can also leave the program.
 */
class ProgramSettingsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_program_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showSettings(view)
        view.findViewById<Button>(R.id.programSettingsLeave).setOnClickListener {
            // Forgets the program and its schedule; the plan screens then offer a new one.
            WorkoutPlansPreferences.getInstance().setTPUserSettings(TPUserSettings())
            showSettings(view)
            activity?.onBackPressed()
        }
    }

    private fun showSettings(view: View) {
        val settings = WorkoutPlansPreferences.getInstance().tpUserSettings
        val context = view.context
        view.findViewById<TextView>(R.id.programSettingsProgram).text = settings.prog?.getProgramName() ?: ""
        view.findViewById<TextView>(R.id.programSettingsStart).text =
            settings.scheduleStartDate?.let { DateFormat.getMediumDateFormat(context).format(Date(it)) } ?: ""
        view.findViewById<TextView>(R.id.programSettingsDays).text = settings.scheduleDays ?: ""
        view.findViewById<TextView>(R.id.programSettingsReminder).text =
            settings.reminderTime?.let { DateFormat.getTimeFormat(context).format(Date(it)) } ?: ""
    }
}
