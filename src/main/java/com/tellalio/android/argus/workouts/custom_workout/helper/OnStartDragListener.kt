package com.tellalio.android.argus.workouts.custom_workout.helper

import androidx.recyclerview.widget.RecyclerView

/**
 * Told when the user grabs a row's drag handle.
 */
interface OnStartDragListener {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
}
