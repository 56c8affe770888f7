package com.tellalio.android.argus.new_workoutplayer.model

import java.io.Serializable

/**
 * One day's workout of a plan: its circuits and what it is called.
 */
interface DailyWorkout : Serializable {
    /** The id a workout check-in refers to (its "workout_id"). */
    fun workoutId(): String?
    /** Empty when the workout has none. */
    fun workoutName(): String
    fun workoutCategory(): String
    fun workoutType(): String
    fun circuits(): List<Circuit>
}
