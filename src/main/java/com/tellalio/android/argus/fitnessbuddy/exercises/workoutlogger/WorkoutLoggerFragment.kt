/*
 * Shows the workout being logged as a list of exercises and their series, acting as the view side
 * of a presenter contract. Once the view exists, the fragment reads its launch flag, gives the
 * list a layout manager, creates its presenter and starts it on a posted callback. The contract
 * methods then feed one adapter, which is built lazily on first access. The host supplies the log
 * and editor listeners through public fields and can take copies of the logged exercises.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedExercise
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercise_details.ExerciseDetailsActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify.CustomExerciseActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list.LoggedExerciseAdapter
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.fitnessbuddy.main.FitnessBuddyMainActivity
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.view.ExtraPreloadSpaceLinearLayoutManager

class WorkoutLoggerFragment : Fragment(), WorkoutLoggerContract.View {

    companion object {
        const val LOG_TAG = "WorkoutLoggerFragment"
        private const val WITH_JUST_CREATED_WORKOUT_KEY = "WITH_JUST_CREATED_WORKOUT_KEY"
        private const val WITH_JUST_CREATED_WORKOUT_DEFAULT_VALUE = false

        /**
         * The flag goes into the arguments bundle, which survives fragment recreation, so
         * initArguments reads it back in every onViewCreated.
         */
        fun newInstance(withJustCreatedWorkout: Boolean): WorkoutLoggerFragment {
            val fragment = WorkoutLoggerFragment()

            val args = bundleOf(
                WITH_JUST_CREATED_WORKOUT_KEY to withJustCreatedWorkout
            )
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The adapter reads this through a wrapper each time a series is logged, so it can be assigned
     * or replaced at any point.
     */
    var onLogSet: LoggedExerciseAdapter.OnLoggedSeriesLogged? = null
    /**
     * These three editing listeners are read only once, when adapter is first built, so an
     * assignment made after that first access never reaches the adapter.
     */
    var weightEditorActionListener: LoggedExerciseAdapter.OnLoggedSeriesEdited? = null
    var repsEditorActionListener: LoggedExerciseAdapter.OnLoggedSeriesEdited? = null
    var timeEditorActionListener: LoggedExerciseAdapter.OnLoggedSeriesEdited? = null
    override var withJustCreatedWorkout: Boolean = WITH_JUST_CREATED_WORKOUT_DEFAULT_VALUE
    /**
     * Nothing in this class fills the list, so it stays empty until it is assigned from outside.
     */
    override var preloadedExercises: List<LoggedExerciseAccess> = emptyList()

    lateinit var presenter: WorkoutLoggerPresenter

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_workout_logger, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initArguments()

        requireView().findViewById<RecyclerView>(R.id.workoutRecyclerView)
                .layoutManager = ExtraPreloadSpaceLinearLayoutManager(requireActivity())

        // A new presenter is made for each view, and onDestroyView detaches it.
        presenter = WorkoutLoggerPresenter(this)
        // Posted: the profile store answers at once, and the host hands over the preloaded
        // exercises and the editor listeners in its own onViewCreated, after this one.
        view.post { presenter.onViewReady() }
    }

    /**
     * The flag comes from the fragment arguments. It falls back to false when there are no
     * arguments or no entry.
     */
    private fun initArguments() {
        withJustCreatedWorkout = arguments?.getBoolean(
            WITH_JUST_CREATED_WORKOUT_KEY,
            WITH_JUST_CREATED_WORKOUT_DEFAULT_VALUE
        ) ?: WITH_JUST_CREATED_WORKOUT_DEFAULT_VALUE
    }

    /**
     * If nothing has touched adapter yet, it is built here, so the editing listeners must already
     * be set. The profile is passed to the adapter before the RecyclerView is attached to it.
     */
    override fun setupAdapter(userProfile: UserProfile) {
        with(adapter) {
            updateProfile(userProfile)
        }
        with(requireView().findViewById<RecyclerView>(R.id.workoutRecyclerView)) {
            // This keeps the focused row, such as a field being edited, focused when the list lays
            // out again.
            setPreserveFocusAfterLayout(true)
        }
        with(requireView().findViewById<RecyclerView>(R.id.workoutRecyclerView)) {
            adapter = this@WorkoutLoggerFragment.adapter
        }
    }

    override fun makeToast(message: String) {
        ToastUtils.makeInfoToast(
            requireContext(),
            message,
            Toast.LENGTH_LONG
        )
            .show()
    }

    /**
     * Builds a new LoggedExercise from each adapter exercise. Each of its series becomes a new
     * LoggedSeries, added in the original order. Two exercises with three series each give two
     * exercise copies holding six series copies.
     */
    fun copyExercises(): List<LoggedExerciseAccess> {
        val copies = ArrayList<LoggedExerciseAccess>()
        for (exercise in adapter.provideExercises()) {
            val copy = LoggedExercise(exercise)
            for (series in exercise.loggedSeries) {
                val seriesCopy = LoggedSeries(series)
                copy.addSeries(seriesCopy)
            }
            copies.add(copy)
        }
        return copies
    }

    override fun addExercise(exercise: WorkoutLoggerLoggedExercise) {
        adapter.addExercise(exercise)
    }

    override fun addExercises(exercises: List<WorkoutLoggerLoggedExercise>) {
        adapter.addExercises(exercises)
    }

    override fun removeExercise(exercise: WorkoutLoggerLoggedExercise) {
        adapter.removeExercise(exercise)
    }

    override fun setEditable(editable: Boolean) {
        adapter.editable = editable
    }

    override fun containsExercise(exercise: LoggedExerciseAccess): Boolean = adapter.containsExercise(exercise)

    override fun onDestroyView() {
        // The presenter is detached before the view is torn down.
        presenter.detachView()
        super.onDestroyView()
    }

    /**
     * The list starts empty. Exercises reach it only through the add calls.
     */
    private val adapter by lazy {
        LoggedExerciseAdapter(
            ArrayList(),
            {
                FitnessBuddyMainActivity.start(requireActivity(), "Select")
            },
            childFragmentManager,
            onExerciseHeaderClick = { exerciseId, custom ->
                if (custom) {
                    CustomExerciseActivity.startForPreview(context!!, exerciseId)
                } else {
                    ExerciseDetailsActivity.start(context!!, exerciseId.toLong(), hideLogButton = true)
                }
            },
            onLog = object : LoggedExerciseAdapter.OnLoggedSeriesLogged {
                override fun onLogged(series: LoggedSeries, logged: Boolean) {
                    onLogSet?.onLogged(series, logged)
                }
            },
            onWeightEditing = weightEditorActionListener,
            onRepsEditing = repsEditorActionListener,
            onTimeEditing = timeEditorActionListener
        )
    }

    fun notifySeriesChanged(loggedSeries: LoggedSeries) {
        // The notification is posted to run later on the UI thread, outside the current call. It
        // assumes the view still exists at this point.
        requireView().findViewById<RecyclerView>(R.id.workoutRecyclerView).post {
            adapter.notifySeriesChanged(loggedSeries)
        }
    }

}
