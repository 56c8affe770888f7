/*
 * Looks up the header row's name, column labels and swipe-delete views once per holder.
 * asDeletable wraps these views in a DeletableItem: the delete icon asks for confirmation, the
 * swipe container slides by the given margin, and the mask closes it again.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tellalio.android.argus.exercises.R
import java.util.concurrent.atomic.AtomicReference

class LoggedExerciseHeaderViewHolder(val view: View) : LoggedExerciseViewHolder(view) {

    val exerciseName: TextView = view.findViewById(R.id.exerciseName)
    /**
     * These column ids are the same ones the set row holder uses.
     */
    val prevHeader: View = view.findViewById(R.id.loggedExercisePrev)
    /**
     * A TextView because the adapter writes the kg or lbs unit into it.
     */
    val weightHeader: TextView = view.findViewById(R.id.loggedExerciseWeight)
    val separatorHeader: View = view.findViewById(R.id.loggedExerciseX)
    val repsHeader: View = view.findViewById(R.id.loggedExerciseReps)
    val timeHeader: View = view.findViewById(R.id.loggedExerciseTime)
    val logHeader: View = view.findViewById(R.id.loggedExerciseLog)
    val notesHeader: View = view.findViewById(R.id.loggedExerciseNotes)
    val restHeader: View = view.findViewById(R.id.loggedExerciseRest)
    val deleteIcon: View = view.findViewById(R.id.exerciseDeleteIcon)
    val confirmDeleteIcon: View = view.findViewById(R.id.exerciseConfirmDelete)
    val swipeContainer: ViewGroup = view.findViewById(R.id.exerciseSwipeContainer)
    val confirmMask: View = view.findViewById(R.id.exerciseDeleteMask)

    /**
     * Each call builds a new DeletableItem and animator over the same views. The reference is
     * shared with the other rows, so opening this header closes any other opened row.
     */
    fun asDeletable(margin : Float, reference: AtomicReference<ClosableView>) :
            DeletableItem<LoggedExerciseViewHolder, LoggedExerciseItem> {
        return object : DeletableItem<LoggedExerciseViewHolder, LoggedExerciseItem>(reference) {
            override fun swipeMargin(): Float {
                return margin
            }

            override fun deleteView() = this@LoggedExerciseHeaderViewHolder.deleteIcon

            override fun confirmDeleteView() = this@LoggedExerciseHeaderViewHolder.confirmDeleteIcon

            override fun confirmDeleteMaskView() = this@LoggedExerciseHeaderViewHolder.confirmMask

            override fun swipeView(): View = this@LoggedExerciseHeaderViewHolder.swipeContainer
        }
    }
}
