package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedExercise

/**
 * Flattens one exercise into a header, one row per series entry, then a footer. An empty series
 * gives two items.
 */
fun WorkoutLoggerLoggedExercise.mapToItems(): List<LoggedExerciseItem> {
    return ArrayList<LoggedExerciseItem>().also { list ->
        list.add(LoggedExerciseHeaderItem(this))
        list.addAll(series.map { LoggedExerciseSetItem(it) })
        list.add(LoggedExerciseFooterItem(this))
    }
}
