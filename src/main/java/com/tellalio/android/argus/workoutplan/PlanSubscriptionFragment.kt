/*
 * Shows the user's subscribed legacy program and its workouts, loaded through ProgramEngine, which
 * calls back into this fragment as IDataProgramWorkoutsHandler. onViewCreated fills in the title
 * and program name and asks for the workout list; setWorkoutList keeps the items and binds their
 * names to the list. A tap asks ProgramEngine for that workout's details.
 * onFetchDataProgramWorkoutDetails then stores the workout as the current one in the plan
 * preferences and shows it in a dialog. The progress dialog is made lazily when asked for and
 * dismissed in clearDialog, which also runs when the view is destroyed.
 */
package com.tellalio.android.argus.workoutplan

import android.app.AlertDialog
import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.workoutplan.data.programs.DataProgramWorkout
import com.tellalio.android.argus.workoutplan.globals.IDataProgramWorkoutsHandler
import com.tellalio.android.argus.workoutplan.globals.ProgramEngine
import com.tellalio.android.argus.workoutplan.globals.WorkoutPlansPreferences

/**
 * The subscribed (legacy) plan program: its name and its workouts; picking one shows its details
 * and makes it the current workout.
 */
class PlanSubscriptionFragment : BaseFragment(), IDataProgramWorkoutsHandler {

    /**
     * Set through setValue before the view is built; onViewCreated copies it into the title view
     * once.
     */
    private var title: String = ""
    private var progressDialog: ProgressDialog? = null
    /**
     * Kept in the adapter's order, so a clicked position maps back to its workout.
     */
    private var workouts: List<DataProgramWorkout> = emptyList()

    fun setValue(title: String) {
        this.title = title
    }

    fun getValue(): String = title

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_plan_subscription, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.planSubscriptionTitle).text = title
        val program = WorkoutPlansPreferences.getInstance().tpUserSettings.prog
        view.findViewById<TextView>(R.id.planSubscriptionProgram).text = program?.getProgramName() ?: ""
        view.findViewById<ListView>(R.id.planSubscriptionWorkouts).setOnItemClickListener { _, _, position, _ ->
            workouts.getOrNull(position)?.let { ProgramEngine.getInstance().fetchDataProgramWorkoutDetail(this, it) }
        }
        ProgramEngine.getInstance().fetchDataProgramWorkouts(this, requireActivity(), false)
    }

    override fun getDialog(): ProgressDialog? {
        // Made only while the fragment has a context; without one, null is returned.
        if (progressDialog == null && context != null) {
            progressDialog = ProgressDialog(context).apply { setMessage(getString(R.string.plan_subscription_loading)) }
        }
        return progressDialog
    }

    override fun clearDialog() {
        progressDialog?.takeIf { it.isShowing }?.dismiss()
        progressDialog = null
    }

    override fun setWorkoutList(items: ArrayList<DataProgramWorkout>?) {
        workouts = items ?: emptyList()
        // If the view is gone when the results arrive, the items are still kept but nothing is
        // bound.
        val list = view?.findViewById<ListView>(R.id.planSubscriptionWorkouts) ?: return
        list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_2, android.R.id.text1,
            workouts.map { it.workoutName ?: "" })
        view?.findViewById<TextView>(R.id.planSubscriptionEmpty)?.visibility =
            if (workouts.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onFetchDataProgramWorkoutDetails(workoutDetail: DataProgramWorkout) {
        // The settings are read, changed and written back as a whole, before the context check, so
        // the pick is saved even if the fragment has lost its context.
        val preferences = WorkoutPlansPreferences.getInstance()
        val settings = preferences.tpUserSettings
        settings.currentWorkout = workoutDetail
        preferences.setTPUserSettings(settings)
        val context = context ?: return
        AlertDialog.Builder(context)
            .setTitle(workoutDetail.workoutName)
            .setMessage(getString(R.string.plan_subscription_workout_details, workoutDetail.workoutDuration ?: 0, workoutDetail.calories ?: "0")
                + (workoutDetail.workoutDescription?.let { "\n\n$it" } ?: ""))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun onDestroyView() {
        clearDialog()
        super.onDestroyView()
    }

    companion object {
        @JvmField
        val TAG: String = PlanSubscriptionFragment::class.java.name
    }
}
