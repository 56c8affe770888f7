/*
 * Uses a seek bar as a yes/no switch for tracking blood pressure. Progress 1 shows "YES", and any
 * other progress shows "NO". Each change saves the progress as the goal value, and a progress of 0
 * also starts removal of the tracking goal. refresh() restores the switch from the stored goal, or
 * sets it to YES when there is none.
 */
package com.tellalio.android.argus.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.fragment.app.Fragment

import com.tellalio.android.argus.R
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.XMLTypefaceTextView

class BloodPressureGoalsFragment : GoalBaseFragment() {

    companion object {
        private val goalsService: GoalsService = GoalsService.Default()
        private var GOALKEY = goalsService.buildGoalKey("bloodpressure", "measurements")

        /**
         * @return A new instance of fragment BloodPressureGoalsFragment.
         */
        fun newInstance(): Fragment =
            BloodPressureGoalsFragment().apply {
                arguments = Bundle()
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_blood_pressure_goals, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Slide bar
        requireView().findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, b: Boolean) {
                // Only a progress of exactly 1 counts as YES. Any other progress, including 0,
                // shows NO.
                if (progress == 1) {
                    requireView().findViewById<XMLTypefaceTextView>(R.id.bloodPressureValue).text = "YES"
                } else {
                    requireView().findViewById<XMLTypefaceTextView>(R.id.bloodPressureValue).text = "NO"
                }

                // save changes
                saveGoal()
            }
        })
    }

    override fun saveGoal() {
        super.saveGoal()

        val p = requireView().findViewById<SeekBar>(R.id.seekBar).progress
        // Errors from registering are logged in doOnError and then dropped by the empty error
        // handler in subscribe.
        goalsService.registerTrackingBloodPressureGoal(GOALKEY, p.toDouble())
            .compose(SchedulersHelper.computingCompletable())
            .doOnError { e ->
                    com.tellalio.android.argus.utils.Log.e(e)
            }
            .subscribe({}, {}).also(::disposeOnDetach)
        // If changing to no then remove goals
        if (p == 0) {
            // When the switch is set to NO, two separate subscriptions are started: the
            // registration of 0.0 above, and this removal.
            goalsService.removeTrackingGoal(GOALKEY)
                .compose(SchedulersHelper.computingCompletable())
                .subscribe({}, logOnError).also(::disposeOnDetach)
        }
    }

    override fun refresh() {
        super.refresh()
        goalsService.getGoalForSimpleType(GOALKEY)?.let {
            requireView().findViewById<SeekBar>(R.id.seekBar).progress = it.value?.toInt() ?: 0
            // The label is taken from the bar rather than from the stored value, so it matches the
            // progress that the bar actually accepted.
            if (requireView().findViewById<SeekBar>(R.id.seekBar).progress == 1) {
                requireView().findViewById<XMLTypefaceTextView>(R.id.bloodPressureValue).text = "YES"
            } else {
                requireView().findViewById<XMLTypefaceTextView>(R.id.bloodPressureValue).text = "NO"
            }
        } ?: run {
            // Set to yes if no goal exists
            requireView().findViewById<SeekBar>(R.id.seekBar).progress = 1
            requireView().findViewById<XMLTypefaceTextView>(R.id.bloodPressureValue).text = "YES"
        }
    }
}
