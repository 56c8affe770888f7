/*
 * Implements ExerciseAPI with the Context it is given: it reports finished legacy video workouts
 * to CleverTap, opens workout screens, and clears or loads the exercise data read from app assets.
 * Reporting and data loading run as Completables composed with SchedulersHelper's computing
 * transformer and subscribed at once, with their outcome ignored. Report details come from
 * ExercisesDataSourceImpl lookups by each log entry's id.
 */
package com.tellalio.android.argus.multimodule

import android.content.Context
import android.os.Parcelable

import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.check_ins.gps.ExercisesActivity
import com.tellalio.android.argus.customworkouts.CustomWorkoutsListActivity
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.fitnessbuddy.workouts.GymWorkoutActivity
import com.tellalio.android.argus.utils.Common
import com.tellalio.android.argus.workoutplan.WorkoutPlanActivity
import com.tellalio.android.argus.workouts.WorkoutsActivity

import io.reactivex.Completable

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class ArgusExercisesAPIImpl(private val context: Context) :
    ExerciseAPI {

    override fun logLegacyVideoWorkout(
        exerciseLogs: ArrayList<HashMap<String, Any>>,
        duration: Int
    ) {
        Completable
            .fromAction { logWorkoutData(exerciseLogs, duration) }
            .compose(SchedulersHelper.computingCompletable())
            .subscribe()
    }

    /**
     * Collects each entry's name plus the equipment, category and muscle of the looked-up
     * exercise, then sends one workout-complete event. A missing exercise_id becomes the string
     * "null" and toLong throws. An unknown id still adds its name, so the lists can differ in
     * length: two entries with one unknown id give two names and at most one category.
     */
    private fun logWorkoutData(
        exerciseLogs: ArrayList<HashMap<String, Any>>,
        duration: Int
    ) {
        val exerciseNamesList = arrayListOf<String>()
        val equipmentNamesList = arrayListOf<String>()
        val categoryNamesList = arrayListOf<String>()
        val muscleNamesList = arrayListOf<String>()
        val cleverTapEventsLogger = CleverTapEventsLogger()

        for (exerciseLog in exerciseLogs) {
            exerciseNamesList.add(exerciseLog["exercise_name"].toString())
            val dataSource = ExercisesDataSourceImpl(context.assets)
            val exercise =
                dataSource.selectById(exerciseLog["exercise_id"].toString().toLong())

            exercise?.let {
                val equipment = it.selectEquipmentCategories()

                Common.loadEquipmentArray(equipment).forEach {
                    // Upper-casing uses the device locale, so the same name can come out
                    // differently between locales.
                    equipmentNamesList.add(it.uppercase(Locale.getDefault()))
                }

                it.primaryCategory?.let {
                    categoryNamesList.add(it)
                }

                it.primaryMuscle?.let {
                    muscleNamesList.add(it)
                }
            }
        }

        cleverTapEventsLogger.logWorkoutCompleteEvent(
            "Workout - Complete",
            "Premium",
            duration.toLong(),
            exerciseNamesList,
            equipmentNamesList,
            categoryNamesList,
            muscleNamesList,
            0.0,
            false
        )
    }

    /**
     * Any type other than the three constants does nothing.
     */
    override fun navigateToWorkout(type: String) {
        when {
            type == WorkoutTypeConstants.GYM -> GymWorkoutActivity.start(context, 0)
            type == WorkoutTypeConstants.CUSTOM -> CustomWorkoutsListActivity.start(context)
            type == WorkoutTypeConstants.PLAN -> WorkoutPlanActivity.start(context)
        }
    }

    override fun clearLocalExercisesData() {
        ExercisesDataSourceImpl(context.assets).clear()
    }

    /**
     * Same as startExercisesSetup with the stored Context.
     */
    override fun loadLocalExercisesData() {
        startExercisesSetup(context)
    }

    override fun startWorkoutsActivity() {
        WorkoutsActivity.start(context)
    }

    override fun startExerciseLogger(exercises: ArrayList<Parcelable>) {
        startExerciseLogger(exercises, true)
    }

    /**
     * Throws if no 'activity'/'workout' definition exists. The cast checks no elements, so each
     * one must really be a LoggedExerciseAccess or later reads fail.
     */
    override fun startExerciseLogger(exercises: ArrayList<Parcelable>,profilePhotoScreen:Boolean) {
        val activityDefinition =
            ActivityDefinitionsProvider.getInstance().getActivityForType("activity", "workout")
        @Suppress("UNCHECKED_CAST")
        ExercisesActivity.start(context, activityDefinition!!, exercises as ArrayList<LoggedExerciseAccess>, null, profilePhotoScreen)
    }

    /**
     * Reads assets from the passed context, not the stored one; initJsonExercises runs on
     * subscribe, and its errors are not returned to the caller.
     */
    override fun startExercisesSetup(context: Context) {
        val dataSource = ExercisesDataSourceImpl(context.assets)
        Completable
            .fromAction { dataSource.initJsonExercises() }
            .compose(SchedulersHelper.computingCompletable())
            .subscribe()
    }
}
