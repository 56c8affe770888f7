/*
 * Declares a callback that receives workout history check-ins from ExerciseHistoryFragment for
 * display.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises

import com.tellalio.android.argus.exercise.ExerciseHistoryFragment

interface GetCheckins {

    fun showCheckinsData(historyCheckins: ExerciseHistoryFragment.GetWorkoutHistoryCheckins)
}
