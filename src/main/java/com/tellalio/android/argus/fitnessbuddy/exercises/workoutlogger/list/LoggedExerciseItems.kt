package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedExercise
import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedSeries

/** The row naming an exercise above its sets (view type 0). */
class LoggedExerciseHeaderItem(val exercise: WorkoutLoggerLoggedExercise) : LoggedExerciseItem(0)

/** One set of an exercise (view type 1), with which of its fields had the focus. */
class LoggedExerciseSetItem(val set: WorkoutLoggerLoggedSeries) : LoggedExerciseItem(1) {
    var isRepsViewFocused: Boolean = false
    var isWeightViewFocused: Boolean = false
    var isTimeViewFocused: Boolean = false
}

/** The row below an exercise's sets, with the add-set button (view type 2). */
class LoggedExerciseFooterItem(val exercise: WorkoutLoggerLoggedExercise) : LoggedExerciseItem(2)

/** The last row, with the add-exercise button (view type 3). */
class AddNewExerciseItem : LoggedExerciseItem(3)
