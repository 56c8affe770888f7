/*
 * Lets the user turn a resting heart-rate goal on or off with a seek bar, where progress 1 shows
 * YES and any other value shows NO. Each progress change saves the goal through saveGoal. refresh
 * loads the stored goal back into the bar and the label.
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
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.logOnError
import kotlinx.android.synthetic.main.fragment_heart_rate_goals.*

class HeartRateGoalsFragment : GoalBaseFragment() {

    private val goalsService: GoalsService = GoalsService.Default()
    companion object {
        private  val goalsService: GoalsService = GoalsService.Default()
        // Save, remove and lookup all use this one key, so all three address the same stored goal.
        private  var  GOAL_KEY=goalsService.buildGoalKey("heartrate",  "resting");
        fun newInstance(): Fragment = HeartRateGoalsFragment().apply {
            arguments = Bundle()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_heart_rate_goals, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, b: Boolean) {
                if (progress == 1)
                    hearRateValue.text = "YES"
                else
                    hearRateValue.text = "NO"
                // This runs on every progress change, including the ones refresh makes when it
                // sets progress, so loading a goal also writes it back.
                saveGoal()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    override fun saveGoal() {
        super.saveGoal()
        val hrGoal = seekBar.progress
        // Errors are only logged; the empty error callback then swallows them.
        disposeOnDetach(goalsService.registerHeartRateGoal(GOAL_KEY, hrGoal.toDouble())
                .compose(SchedulersHelper.computingCompletable())
                .doOnError { Log.e(it) }
                .subscribe({}, {}))
        // Progress 0 registers a 0.0 goal above and also removes the tracking goal; the two calls
        // run as separate subscriptions.
        if (hrGoal == 0) {
            disposeOnDetach(goalsService.removeTrackingGoal(GOAL_KEY)
                    .compose(SchedulersHelper.computingCompletable())
                    .subscribe({}, logOnError))
        }
    }

    override fun refresh() {
        super.refresh()
        val hrGoal = goalsService.getGoalForSimpleType(GOAL_KEY)
        if (hrGoal != null) {
            // A stored goal with a null value maps to 0, which shows NO; a value of 1.0 gives
            // progress 1 and shows YES.
            seekBar.progress = hrGoal.value?.toInt() ?: 0
            if (seekBar.progress == 1)
                hearRateValue.text = "YES"
            else
                hearRateValue.text = "NO"
        } else {
            // With no stored goal, the default is on.
            seekBar.progress = 1
            hearRateValue.text = "YES"
        }
    }
}
