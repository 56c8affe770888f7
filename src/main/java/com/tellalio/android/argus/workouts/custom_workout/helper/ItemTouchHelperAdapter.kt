package com.tellalio.android.argus.workouts.custom_workout.helper

/**
 * An adapter whose rows can be reordered by dragging.
 */
interface ItemTouchHelperAdapter {
    /** Moves the row; true when it moved. */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
}
