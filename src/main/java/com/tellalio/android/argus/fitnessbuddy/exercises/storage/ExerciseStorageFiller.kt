package com.tellalio.android.argus.fitnessbuddy.exercises.storage

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.json.ExercisesJson

/**
 * Fills the exercise storage from the catalogue JSON.
 */
interface ExerciseStorageFiller {
    fun fill(exercisesJson: ExercisesJson): List<Exercise>
}
