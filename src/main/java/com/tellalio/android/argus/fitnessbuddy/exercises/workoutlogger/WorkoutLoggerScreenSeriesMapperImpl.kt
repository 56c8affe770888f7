/*
 * Turns stored logged series into screen series for the workout logger, pairing each with the
 * series at the same position in the previous log. The list overload zips both lists through
 * Collections.zipWithNulls and maps each pair with the three-argument map. The single-series
 * overload calls that same map with no previous series.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger

import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedSeries
import com.tellalio.android.argus.fitnessbuddy.common.collections.Collections
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess

class WorkoutLoggerScreenSeriesMapperImpl : WorkoutLoggerScreenSeriesMapper {

    override fun map(loggedSeries: LoggedSeries, loggedExercise: LoggedExerciseAccess) =
            map(loggedSeries, null, loggedExercise)

    override fun map(loggedSeries: List<LoggedSeries>,
                     previousLoggedSeries: List<LoggedSeries>?,
                     loggedExercise: LoggedExerciseAccess) =
            Collections.zipWithNulls(loggedSeries, previousLoggedSeries).map {
                map(it.first, it.second, loggedExercise)
            }.toMutableList()

    override fun map(loggedSeries: LoggedSeries,
                     previousLoggedSeries: LoggedSeries?,
                     loggedExercise: LoggedExerciseAccess): WorkoutLoggerLoggedSeries {
        // The passed series itself is changed: for the weight-duration and weight-repetition types
        // its weight is set to null, while other types keep theirs.
        if (loggedExercise.type == LoggedExerciseAccess.TYPE_WEIGHT_DURATION) {
            loggedSeries.weight = null
        } else if (loggedExercise.type == LoggedExerciseAccess.TYPE_WEIGHT_REPETITION) {
            loggedSeries.weight = null
        }
        // we show previous logged series only if this series was logged previously
        val previousLog: LoggedSeries? = if (previousLoggedSeries?.isLog ?: true) previousLoggedSeries else null
        return WorkoutLoggerLoggedSeries(
                loggedExercise.id,
                loggedExercise.type,
                loggedSeries,
                previousLog)
    }
}
