/*
 * Lets the user set a glucose measurement goal with a seek bar. Each move of the bar shows the
 * value in a text view and saves it through a goals service held in the companion object. Values
 * below MIN_PROGRESS are raised to it. refresh() loads a stored goal back into the bar, and when
 * that changes the progress, the listener fires and saves it again. A tap on the connect layout
 * starts CGMActivity.
 */
package com.tellalio.android.argus.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.SeekBar

import androidx.fragment.app.Fragment

import com.tellalio.android.argus.R
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.main_menu.CGMActivity
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.XMLTypefaceTextView

class BloodGlucoseGoalsFragment : GoalBaseFragment() {

    companion object {
        /**
         * The companion holds one service and one key for every instance of the fragment, and the
         * key is built once, when the companion is first used.
         */
        private val goalsService: GoalsService = GoalsService.Default()
        /**
         * With a step of 1, p / 1 * 1 is just p, so the rounding on the following lines changes
         * nothing; for example, progress 0 becomes 1 and 7 stays 7.
         */
        private const val MIN_PROGRESS = 1
        private var GOAL_KEY = goalsService.buildGoalKey("glucose","measurements")

        fun newInstance(): Fragment =
            BloodGlucoseGoalsFragment().apply {
                arguments = Bundle()
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate layout
        return inflater.inflate(R.layout.fragment_blood_glucose_goals, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Slide bar
        requireView().findViewById<SeekBar>(R.id.seekBar).incrementProgressBy(1)
        requireView().findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, b: Boolean) {
                // Both the label and the saved goal have a floor of MIN_PROGRESS, so a bar at 0
                // shows "1".
                val p = if(seekBar.progress > MIN_PROGRESS) progress else MIN_PROGRESS
                val value: Int = p / MIN_PROGRESS * MIN_PROGRESS

                requireView().findViewById<XMLTypefaceTextView>(R.id.glucoseValue).text = value.toString()

                // save changes
                saveGoal()
            }
        })

        requireView().findViewById<RelativeLayout>(R.id.connectNowLayout).setOnClickListener {
            CGMActivity.start(requireActivity())
        }

    }

    /**
     * Reads the bar itself rather than a listener argument, so any caller gets the same clamped
     * value; for example, progress 0 is saved as 1.0. The resulting subscription is passed to
     * disposeOnDetach.
     */
    override fun saveGoal() {
        super.saveGoal()

        val p =
            if (requireView().findViewById<SeekBar>(R.id.seekBar).progress > MIN_PROGRESS) requireView().findViewById<SeekBar>(
                R.id.seekBar).progress else MIN_PROGRESS
        val value: Double = (p / MIN_PROGRESS * MIN_PROGRESS).toDouble()
        goalsService.registerTrackingGlucoseGoal(GOAL_KEY, value)
            .compose(SchedulersHelper.computingCompletable())
            .subscribe({}, logOnError).also(::disposeOnDetach)
    }

    override fun refresh() {
        super.refresh()
        goalsService.getGoalForSimpleType(GOAL_KEY)?.let {
            // A goal with no value sets the bar to 0, which the listener then shows and saves as
            // 1.
            requireView().findViewById<SeekBar>(R.id.seekBar).progress = it.value?.toInt() ?: 0
        }
    }
}
