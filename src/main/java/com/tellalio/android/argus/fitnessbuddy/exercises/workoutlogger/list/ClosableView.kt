package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

/**
 * A row that can be opened (swiped to show its delete button) and closed again.
 */
interface ClosableView {
    fun close()
}
