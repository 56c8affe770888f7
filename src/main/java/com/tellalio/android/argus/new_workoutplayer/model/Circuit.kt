package com.tellalio.android.argus.new_workoutplayer.model

import java.io.Serializable

/**
 * A group of exercises repeated [sets] times. Type "set" rests after every exercise, type
 * "circuit" after each round; [rest] is in seconds, or "--" for none.
 */
interface Circuit : Serializable {
    fun sets(): Int
    fun exercises(): List<CircuitExercise>
    fun type(): String?
    fun rest(): String?
    fun warmup(): Boolean
}
