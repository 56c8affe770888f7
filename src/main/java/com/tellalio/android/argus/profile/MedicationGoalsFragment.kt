/*
 * Handles the medication step of the goals screens: one control moves the host on to its next
 * screen, and another opens the medicine editor. saveGoal registers the fixed
 * AZGoal.MEDICINE_GOAL_VALUE under the "medicine" key. Nothing is done on success, and errors go
 * to logOnError.
 */
package com.tellalio.android.argus.profile

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.goal.AZGoal
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.v3logger.form.meds.goal.AddOrEditGoalMedicineActivity
import kotlinx.android.synthetic.main.fragment_medication_goals.*

class MedicationGoalsFragment : GoalBaseFragment() {

    val goalsService: GoalsService = GoalsService.Default()
    companion object {
        private val GOAL_KEY = "medicine"
        fun newInstance(): Fragment = MedicationGoalsFragment().apply {
            arguments = Bundle()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_medication_goals, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        noTrackMedicine.setOnClickListener {
            // Assumes the host is ProfileGoalsActivity; any other host makes this cast throw
            // ClassCastException.
            with(activity as ProfileGoalsActivity) {
                moveToNextScreen()
            }
        }
        addMedicationLayout.setOnClickListener {
            // activity!! throws if the fragment is no longer attached when the click arrives.
            AddOrEditGoalMedicineActivity.startForExitResult(activity!! as Activity,
                    true)
        }
    }

    override fun saveGoal() {
        super.saveGoal()
        // The registered value is a constant, so saving never depends on what the user did on this
        // screen.
        val medicineGoal = goalsService.registerTrackingMedicineGoal(GOAL_KEY, AZGoal.MEDICINE_GOAL_VALUE)
                .compose(SchedulersHelper.computingCompletable())
        disposeOnDetach(medicineGoal.subscribe({/*NO NEED TO SHOW ANYTHING UPON SUCCESS*/ },
                                               logOnError))
    }
}
