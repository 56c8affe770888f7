package com.tellalio.android.argus.new_workoutplayer.model

import java.io.Serializable

/**
 * An exercise of a circuit, done for [reps] repetitions or for [duration] seconds.
 */
interface CircuitExercise : Serializable {
    fun reps(): Int?
    fun duration(): Int?
    fun exerciseId(): String
    fun exerciseName(): String
    fun exerciseType(): String
}
