package com.tellalio.android.argus.fitnessbuddy.exercises

/**
 * What the exercise list needs from a catalogue exercise or a custom exercise.
 */
interface ExerciseAccess {
    var name: String

    var isFavourite: Boolean

    /** The local id. */
    fun id(): Long

    /** The id the server knows the exercise by; empty when there is none. */
    fun remoteId(): String
}
