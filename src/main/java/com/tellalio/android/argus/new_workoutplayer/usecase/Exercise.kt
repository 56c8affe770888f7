/*
 * Immutable value holding an exercise's id, type and name as strings.
 */
package com.tellalio.android.argus.new_workoutplayer.usecase

data class Exercise(
    val exerciseId: String,
    val exerciseType: String,
    val exerciseName: String
)
