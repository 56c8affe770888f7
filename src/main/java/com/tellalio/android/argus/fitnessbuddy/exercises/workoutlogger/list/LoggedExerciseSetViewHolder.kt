/*
 * Holds one set row's views: the number, previous result, weight, reps, rest and time fields, note
 * and log toggles, and swipe-delete views. The adapter attaches listeners once at creation and
 * fills the fields on each bind. asDeletable slides root by the given margin to reveal the confirm
 * button, and touching the mask closes it.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.tellalio.android.argus.exercises.R
import hell.views.CheckableImageView
import java.util.concurrent.atomic.AtomicReference

class LoggedExerciseSetViewHolder(val view: View) : LoggedExerciseViewHolder(view) {

    /**
     * Shows the set number; the adapter hides it in edit mode.
     */
    val set: TextView = view.findViewById(R.id.loggedExerciseSet)
    /**
     * Keeps its last text when unused; the adapter hides it instead of clearing it.
     */
    val prev: TextView = view.findViewById(R.id.loggedExercisePrev)
    val weight: EditText = view.findViewById(R.id.loggedExerciseWeight)
    val reps: EditText = view.findViewById(R.id.loggedExerciseReps)
    val rest: EditText = view.findViewById(R.id.loggedExerciseRest)
    val time: EditText = view.findViewById(R.id.loggedExerciseTime)
    val notes: ImageView = view.findViewById(R.id.loggedExerciseNotes)
    /**
     * Toggles whether the series is logged.
     */
    val log: CheckableImageView = view.findViewById(R.id.loggedExerciseLog)
    val separator: TextView = view.findViewById(R.id.loggedExerciseX)
    /**
     * Shown only in edit mode; tapping it reveals confirmDeleteButton.
     */
    val deleteButton: View = view.findViewById(R.id.loggedExerciseDeleteIcon)
    val confirmDeleteButton: View = view.findViewById(R.id.loggedExerciseRowConfirmDelete)
    val root: ViewGroup = view.findViewById(R.id.loggedExerciseSetRoot)
    val confirmMask: View = view.findViewById(R.id.loggedExerciseSetConfirmMask)

    /**
     * The adapter calls this on every bind, so each bind builds a fresh DeletableItem and animator
     * for root over the shared reference.
     */
    fun asDeletable(margin : Float, reference: AtomicReference<ClosableView>) :
            DeletableItem<LoggedExerciseViewHolder, LoggedExerciseItem> {
        return object : DeletableItem<LoggedExerciseViewHolder, LoggedExerciseItem>(reference) {
            override fun swipeMargin(): Float {
                return margin
            }

            override fun deleteView() = deleteButton

            override fun confirmDeleteView() = confirmDeleteButton

            override fun confirmDeleteMaskView() = confirmMask

            override fun swipeView(): View = root
        }
    }
}
