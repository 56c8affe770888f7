/*
 * Declares how stored LoggedSeries become WorkoutLoggerLoggedSeries rows: one series alone, one
 * series beside an optional earlier one, or a whole list beside an optional earlier list, with the
 * LoggedExerciseAccess passed in every call.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger

import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess

/**
 * Turns an exercise's series, with the series logged last time, into the rows of the workout
 * logger.
 */
interface WorkoutLoggerScreenSeriesMapper {

    fun map(loggedSeries: LoggedSeries, loggedExercise: LoggedExerciseAccess): WorkoutLoggerLoggedSeries

    /**
     * Returns a MutableList; previousLoggedSeries may be null.
     */
    fun map(loggedSeries: List<LoggedSeries>,
            previousLoggedSeries: List<LoggedSeries>?,
            loggedExercise: LoggedExerciseAccess): MutableList<WorkoutLoggerLoggedSeries>

    fun map(loggedSeries: LoggedSeries,
            previousLoggedSeries: LoggedSeries?,
            loggedExercise: LoggedExerciseAccess): WorkoutLoggerLoggedSeries
}
