/*
 * Shows one workout's details and starts a logged session for it. onViewReady reads the stored
 * workout array and shows the entry at index workoutId. fetchExercises turns each exercise's JSON
 * into a model, pairs it with the exercise found by id in the asset-backed source, keeps the pairs
 * and hands the exercises to the view. onStartWorkout maps the kept pairs to logger entries,
 * publishes them on the logger subject and closes the view, so fetchExercises must run first
 * because exercises is lateinit.
 */
package com.tellalio.android.argus.fitnessbuddy.workout_details

import android.content.Context
import com.tellalio.android.argus.api.model.WorkoutExerciseJsonModel
import com.tellalio.android.argus.dataSource.ExercisesDataSource
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.fitnessbuddy.common.Global
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapperImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.WorkoutLoggerObserver
import com.tellalio.android.argus.workouts.workout_details.WorkoutExercisePair
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModelJson
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutExercisesDataModelJson
import com.fasterxml.jackson.databind.ObjectMapper

class WorkoutDetailsPresenter(private var context: Context?, private var view:WorkoutDetailsContract.View, var workoutId: Int): WorkoutDetailsContract.Presenter {

    private var workoutDetailsData: Array<WorkoutDetailsDataModelJson>? = null
    private lateinit var exercises: ArrayList<WorkoutExercisePair>
    private var mapper: LoggedExerciseMapper = LoggedExerciseMapperImpl()

    override fun onViewReady() {
        workoutDetailsData = Global.readExerciseData(context)
        // The read result is force-unwrapped, so this assumes the stored data is present.
        updateView(workoutDetailsData!!)
    }

    override fun fetchExercises(exercises: List<WorkoutExercisesDataModelJson>, context: Context)
    {
        val exercisesService: ExercisesDataSource = ExercisesDataSourceImpl(context.assets)

        val pairs = ArrayList<WorkoutExercisePair>()
        exercises.forEach {
            val workoutExerciseJsonModel = ObjectMapper().readValue<WorkoutExerciseJsonModel>(it.mWorkoutExerciseJson,WorkoutExerciseJsonModel::class.java)
            // Each exerciseId must resolve to an exercise, since a null lookup throws here.
            val exercise = exercisesService.selectById(it.exerciseId.toLong())!!
            pairs.add(WorkoutExercisePair(workoutExerciseJsonModel, exercise))
        }

        // Kept for onStartWorkout, which maps these same pairs into logger entries.
        this.exercises = pairs
        view.setExercises(pairs.map { it.exercise }.toMutableList())
    }

    override fun onStartWorkout()
    {
        val exerciseLoggers = exercises.asSequence().map { mapper.map(it) }.toList()
        WorkoutLoggerObserver.mappedExerciseLoggedSubject.onNext(exerciseLoggers)
        view.finish()
    }

    private fun updateView(workoutDetailsData: Array<WorkoutDetailsDataModelJson>) {
        if (workoutDetailsData.isNotEmpty()) {
            // workoutId is used directly as an array index and must lie in 0 until size; for
            // example, workoutId 2 shows the third entry. An empty array leaves the view
            // untouched.
            view.updateView(workoutDetailsData[workoutId])
        }
    }

    override fun detachView() {
        context = null
        // After detaching, later view calls reach the NULL view instead of the detached one.
        view = WorkoutDetailsContract.View.NULL
    }
}
