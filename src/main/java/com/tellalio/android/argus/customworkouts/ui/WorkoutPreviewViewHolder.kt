/*
 * Holds the views of one RecyclerView row that previews a custom workout exercise: its name, image
 * and set text, each looked up by id once when the holder is built.
 */
package com.tellalio.android.argus.customworkouts.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.exercises.R

class WorkoutPreviewViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val text: TextView = view.findViewById(R.id.customExerciseName)
    val image: ImageView = view.findViewById(R.id.customExerciseImage)
    val sets: TextView = view.findViewById(R.id.customExerciseSet)
}
