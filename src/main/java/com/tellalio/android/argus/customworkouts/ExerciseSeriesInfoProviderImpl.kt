/*
 * Builds a short text summary of an exercise's logged sets from their reps and durations. Priority
 * order: if some set has no duration and some set has no reps, only the set count is returned.
 * Otherwise, differing reps give one line per set; missing durations give "N sets x R reps".
 * Durations are then checked the same way, and any other case yields an empty string.
 */
package com.tellalio.android.argus.customworkouts

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess

class ExerciseSeriesInfoProviderImpl : ExerciseSeriesInfoProvider {

    override fun provideInfo(exercise: LoggedExerciseAccess): String {
        val loggedSeries = exercise.loggedSeries
        var hasEmptySeriesDuration = false
        var hasEmptySeriesReps = false
        // Starts at 0, is replaced by the first set's value if present, and then by the later
        // value at each change.
        var repsValue: Int? = 0
        var durationValue: Int? = 0
        for (i in loggedSeries) {
            if (i.duration == null) {
                hasEmptySeriesDuration = true
            }
            if (i.reps == null) {
                hasEmptySeriesReps = true
            }
        }

        // For example, sets [reps 10, no duration] and [no reps, 30 s] set both flags and give "2
        // sets". An empty list sets neither flag and falls through to "".
        if (hasEmptySeriesDuration && hasEmptySeriesReps) {
            val sets = loggedSeries.size
            return "$sets ${getSets(sets)}"
        }

        var hasRepsVariation = false
        if (loggedSeries.size > 0 && loggedSeries[0].reps != null) {
            repsValue = loggedSeries[0].reps
        }
        for (i in 1 until loggedSeries.size) {
            // Only adjacent sets that both have reps are compared, so a gap hides a change: reps
            // 10, null, 12 shows no variation and repsValue stays 10.
            if (loggedSeries[i - 1].reps != null && loggedSeries[i].reps != null && loggedSeries[i - 1].reps != loggedSeries[i].reps) {
                hasRepsVariation = true
                repsValue = loggedSeries[i].reps
            }
        }
        if (hasRepsVariation) {
            return printRepsPerEachSet(loggedSeries)
        }
        // Three sets of 10 reps with no durations give "3 sets x 10 reps".
        if (!hasRepsVariation && hasEmptySeriesDuration) {
            return "${loggedSeries.size} ${getSets(loggedSeries.size)} x $repsValue reps"
        }

        var hasDurationVariation = false
        if (loggedSeries.size > 0 && loggedSeries[0].duration != null) {
            durationValue = loggedSeries[0].duration
        }
        for (i in 1 until loggedSeries.size) {
            if (loggedSeries[i - 1].duration != null && loggedSeries[i].duration != null && loggedSeries[i - 1].duration != loggedSeries[i].duration) {
                hasDurationVariation = true
                durationValue = loggedSeries[i].duration
            }
        }
        if (hasDurationVariation) {
            return printDurationPerEachSet(loggedSeries)
        }
        if (!hasDurationVariation && hasEmptySeriesReps) {
            // Two sets of 30 seconds with no reps give "2 sets x 30 seconds".
            return "${loggedSeries.size} ${getSets(loggedSeries.size)} x $durationValue seconds"
        }

        // Reached when every set has both reps and duration with no changes, or when the list is
        // empty.
        return ""
    }

    /**
     * Sets without reps are skipped but keep their 1-based position in the numbering, and every
     * line ends with a newline, the last included.
     */
    private fun printRepsPerEachSet(series: List<LoggedSeries>): String {
        val sb = StringBuilder()
        for (i in series.indices) {
            if (series[i].reps == null) {
                continue
            }
            sb.append("${i + 1} set x ${series[i].reps} reps")
            sb.append("\n")
        }
        return sb.toString()
    }

    private fun printDurationPerEachSet(series: List<LoggedSeries>): String {
        val sb = StringBuilder()
        for (i in series.indices) {
            if (series[i].duration == null) {
                continue
            }
            sb.append("${i + 1} set x ${series[i].duration} seconds")
            sb.append("\n")
        }
        return sb.toString()
    }

    /**
     * Only a count of exactly 1 is singular; 0 gives "sets".
     */
    private fun getSets(size: Int): String {
        if (size == 1) {
            return "set"
        }
        return "sets"
    }
}
