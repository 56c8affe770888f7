/*
 * Lists an exercise's instruction lines in a RecyclerView, each row showing its position number
 * and its text. Each row is inflated from item_exercise_description, and its holder finds the two
 * text views once, when the row is created.
 */
package com.tellalio.android.argus.fitnessbuddy.exercise_details

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.exercises.R

/**
 * The numbered instruction lines of an exercise.
 */
class ExerciseDescAdapter(
    private val context: Context,
    private val lines: List<String>
) : RecyclerView.Adapter<ExerciseDescAdapter.DescriptionViewHolder>() {

    class DescriptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val number: TextView = view.findViewById(R.id.exerciseDescriptionNumber)
        val text: TextView = view.findViewById(R.id.exerciseDescriptionText)
    }

    /**
     * Inflated with attachToRoot false, because the RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DescriptionViewHolder(
        LayoutInflater.from(context).inflate(R.layout.item_exercise_description, parent, false))

    override fun onBindViewHolder(holder: DescriptionViewHolder, position: Int) {
        // Numbers start at 1, so the line at position 0 shows "1".
        holder.number.text = (position + 1).toString()
        holder.text.text = lines[position]
    }

    override fun getItemCount(): Int = lines.size
}
