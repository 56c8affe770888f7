package com.tellalio.android.argus.multimodule

import android.content.Context
import android.os.Parcelable
import java.util.ArrayList
import java.util.HashMap

/**
 * Entry points of the exercises module that the rest of the app calls.
 */
interface ExerciseAPI {

    /** Logs a finished video workout (its exercise logs and duration in seconds). */
    fun logLegacyVideoWorkout(exerciseLogs: ArrayList<HashMap<String, Any>>, duration: Int)

    /** Opens the workout screen of a type from [WorkoutTypeConstants]. */
    fun navigateToWorkout(type: String)

    /** Drops the locally stored exercises (on sign-out). */
    fun clearLocalExercisesData()

    /** Loads the bundled exercises into local storage. */
    fun loadLocalExercisesData()

    fun startWorkoutsActivity()

    /** Opens the exercise logger for the given exercises. */
    fun startExerciseLogger(exercises: ArrayList<Parcelable>)

    fun startExerciseLogger(exercises: ArrayList<Parcelable>, profilePhotoScreen: Boolean)

    /** Prepares the exercises data for a newly signed-in user. */
    fun startExercisesSetup(context: Context)
}
