package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the workout logger rows: exercise header, set, footer and the add-exercise row.
 */
abstract class LoggedExerciseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
