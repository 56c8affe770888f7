package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger

import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSet
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.workouts.workout_details.WorkoutExercisePair
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutExercisesDataModel

/**
 * Maps catalogue, custom and premade-workout exercises to exercises of the workout logger, and
 * logger exercises back to the exercises of a custom workout.
 */
interface LoggedExerciseMapper {

    fun mapToLogged(exercise: Exercise): LoggedExerciseAccess

    fun mapToLogged(exercise: CustomExercise): LoggedExerciseAccess

    /** A premade workout's exercise, with one empty series per planned set. */
    fun map(pair: WorkoutExercisePair): LoggedExerciseAccess

    fun mapToWorkoutLoggerExercises(exercises: List<LoggedExerciseAccess>): MutableList<WorkoutLoggerLoggedExercise>

    /** As above, each set shown next to the set of the same exercise logged last time. */
    fun mapToWorkoutLoggerExercises(exercises: List<LoggedExerciseAccess>, previousSets: List<LoggedSet>): MutableList<WorkoutLoggerLoggedExercise>

    fun unmapExercises(exercises: List<LoggedExerciseAccess>, workoutUUID: String?): List<WorkoutExercisesDataModel>

    /** The logger type code of a catalogue exercise's parameter names (e.g. ["weight", "reps"]). */
    fun mapParamsType(params: List<String>): Int

    /** The logger type code stored in a custom exercise's params. */
    fun mapCustomParamType(params: String?): Int
}
