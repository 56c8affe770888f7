/*
 * Lists the exercises of a workout preview, each row with its name, its image and a summary of its
 * series. The same list is handed to other code through ExercisesProvider. The summary text comes
 * from one ExerciseSeriesInfoProviderImpl created per adapter. Tapping a row passes the bound
 * exercise to onclick.
 */
package com.tellalio.android.argus.customworkouts.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.customworkouts.ExerciseSeriesInfoProvider
import com.tellalio.android.argus.customworkouts.ExerciseSeriesInfoProviderImpl
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff.WorkoutImageLoader
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list.ExercisesProvider
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess

class CustomWorkoutsPreviewAdapter(
  private val exercises: List<LoggedExerciseAccess>,
  private val onclick: (LoggedExerciseAccess) -> Unit,
) : RecyclerView.Adapter<WorkoutPreviewViewHolder>(), ExercisesProvider {

  /**
   * Returns the same list the rows are bound from, so list indexes match adapter positions.
   */
  override fun provideExercises(): List<LoggedExerciseAccess> = exercises

  private val setInfoProvider: ExerciseSeriesInfoProvider = ExerciseSeriesInfoProviderImpl()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkoutPreviewViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_custom_workout_preview, parent, false)
    return WorkoutPreviewViewHolder(view)
  }

  override fun getItemCount() = exercises.size

  override fun onBindViewHolder(holder: WorkoutPreviewViewHolder, position: Int) {
    val exercise = exercises[position]

    holder.text.text = exercise.name
    // The summary is built on every bind and not cached, so it reflects the exercise's series as
    // they are at bind time.
    holder.sets.text = getSeriesInformation(exercise)
    WorkoutImageLoader.loadExerciseImage(holder.image, exercise.imgUrl, holder.image.context)

    holder.view.setOnClickListener { onclick(exercise) }
  }

  private fun getSeriesInformation(exercise: LoggedExerciseAccess): CharSequence =
    setInfoProvider.provideInfo(exercise)

}
