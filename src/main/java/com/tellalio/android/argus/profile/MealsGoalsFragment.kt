/*
 * Edits a consumed-calories goal for meals with a seek bar whose value is copied into
 * carbsTextValue. saveGoal parses that text rather than reading the bar, so the label must be
 * updated before each save. refresh copies a stored goal into the bar, which in turn updates the
 * label and saves.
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
import kotlinx.android.synthetic.main.fragment_meal_goals.*

class MealsGoalsFragment : GoalBaseFragment() {

    private val goalsService: GoalsService = GoalsService.Default()
    companion object {
        private var CONSUMED_CALORIES_MEALS_KEY = "consumedcalories-meals"
        fun newInstance(): Fragment = MealsGoalsFragment().apply {
            arguments = Bundle()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_meal_goals, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs before the listener is attached, so the one-step move neither updates the
        // label nor saves.
        seekBar.incrementProgressBy(1)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, b: Boolean) {
                // This must come before saveGoal, which reads this text; for example, progress 42
                // becomes "42" and then a goal of 42.0.
                carbsTextValue.text = progress.toString()
                saveGoal()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) =
                    Unit

            override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
        })
    }

    override fun saveGoal() {
        super.saveGoal()

        // Throws NumberFormatException if the label text is not numeric.
        val carbsGoal = carbsTextValue.text.toString().toDouble()

        disposeOnDetach(goalsService.registerTrackingConsumedCaloriesGoal(CONSUMED_CALORIES_MEALS_KEY, carbsGoal)
                .compose(SchedulersHelper.computingCompletable())
                .doOnError {
                    Log.e(it)
                }
                .subscribe({}, {}))
    }

    override fun refresh() {
        super.refresh()
        val carbsGoal = goalsService.getGoalForSimpleType(CONSUMED_CALORIES_MEALS_KEY)
        // Without a stored goal the bar keeps its current position; a stored goal with a null
        // value sets the bar to 0.
        if (carbsGoal != null) {
            seekBar.progress = carbsGoal.value?.toInt() ?: 0
        }
    }


}
