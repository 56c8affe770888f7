/*
 * Shows custom workouts in a RecyclerView, one row per workout with its name and image. Each row
 * forwards taps to the caller with the bound workout: a tap on the whole row goes to onclick, and
 * a tap on the menu view goes to onEdit.
 */
package com.tellalio.android.argus.customworkouts.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff.WorkoutImageLoader
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel

class CustomWorkoutsAdapter(
  private val workouts: List<WorkoutDetailsDataModel>,
  private val onclick: (WorkoutDetailsDataModel) -> Unit,
  private val onEdit: (WorkoutDetailsDataModel) -> Unit
) : RecyclerView.Adapter<WorkoutViewHolder>() {
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkoutViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_custom_workout, parent, false)
    return WorkoutViewHolder(view)
  }

  override fun getItemCount() = workouts.size

  override fun onBindViewHolder(holder: WorkoutViewHolder, position: Int) {
    val workout = workouts[position]
    holder.text.text = workout.workoutName
    WorkoutImageLoader.loadExerciseImage(holder.image, workout.imageUrl, holder.image.context)

    // Listeners are set again on each bind, because a recycled holder would otherwise keep the
    // lambda for the workout it showed before.
    holder.view.setOnClickListener { onclick(workout) }
    holder.menu.setOnClickListener { onEdit(workout) }
  }
}
