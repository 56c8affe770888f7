/*
 * Pairs an exercise's current logged series with the series from an earlier session, and renders
 * that earlier series as short display text. exerciseType chooses the format, and
 * previousWeightToString supplies the weight part. Without a previous series, the text is empty.
 */
package com.tellalio.android.argus.customworkouts.ui

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import java.text.DecimalFormat

data class WorkoutLoggerLoggedSeries(val exerciseId: String, val exerciseType: Int, var current: LoggedSeries, val previous: LoggedSeries?) {


    @JvmName("hasPreviousSeriesFilled")
    fun hasPreviousSeriesFilled(): Boolean {
        // A null previous series counts as not filled, so this returns false.
        return previous?.isFilled(exerciseType) == true
    }

    @JvmName("previousSeriesToString")
    fun previousSeriesToString(): String {
        val previous = this.previous ?: return DEFAULT_TO_STRING

        // exercise log types: 0 weight and reps, 1 reps, 2 weight and time, 3 time, 4 weight
        return when(exerciseType) {
            // For example, weight 20.0 and 8 reps give "20 x 8".
            0 -> "${previousWeightToString()} x ${previous.reps}"
            1 -> previous.reps.toString()
            2 -> "${previousWeightToString()} x ${previous.duration}"
            3 -> previous.duration.toString()
            4 -> "${previousWeightToString()}"
            else -> ""
        }
    }

    private fun previousWeightToString() : String {
        val previous = this.previous ?: return DEFAULT_TO_STRING
        val weight = previous.weight
        // The "0.#" pattern keeps at most one decimal and drops a trailing zero: 12.5 gives "12.5"
        // and 20.0 gives "20".
        return DecimalFormat("0.#").format(weight)
    }

    override fun toString(): String {
        // Only the current series appears here; previous and the exercise fields are left out.
        return "WorkoutLoggerLoggedSeries(current=${current})"
    }

    companion object {
        private const val DEFAULT_TO_STRING = ""
    }
}
