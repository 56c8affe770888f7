package com.tellalio.android.argus.workouts.workout_details

import com.tellalio.android.argus.api.model.WorkoutExerciseJsonModel
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise

/**
 * A catalogue exercise together with its instructions and parameters in a premade workout.
 */
data class WorkoutExercisePair(val workoutExercise: WorkoutExerciseJsonModel, val exercise: Exercise)
