/*
 * Caches the name text, image and menu button of one RecyclerView row, each found by id once at
 * construction so that binding need not search the layout again.
 */
package com.tellalio.android.argus.customworkouts.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.exercises.R

class WorkoutViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val text: TextView = view.findViewById(R.id.customExerciseName)
    val image: ImageView = view.findViewById(R.id.customExerciseImage)
    val menu: View = view.findViewById(R.id.menuButton)
}
