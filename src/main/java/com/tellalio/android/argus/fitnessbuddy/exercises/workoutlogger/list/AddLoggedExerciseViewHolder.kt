/*
 * Row holder exposing the add-exercise button, whose click the adapter routes to onNewItemClick.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import android.view.View
import com.tellalio.android.argus.exercises.R

class AddLoggedExerciseViewHolder(val view: View) : LoggedExerciseViewHolder(view) {

    val addExerciseButton: View = view.findViewById(R.id.workoutLoggerAddExercise)
}
