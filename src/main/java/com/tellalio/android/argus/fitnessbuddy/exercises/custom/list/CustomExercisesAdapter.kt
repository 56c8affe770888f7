/*
 * Shows custom exercises in a RecyclerView, one row per exercise with its name and image. Each row
 * is inflated from item_custom_exercise, and its views are looked up once when the holder is
 * created. Binding fills in those views and sets a click that opens CustomExerciseActivity in
 * preview for the exercise's remoteId. The click also passes on whether the exercise may be added
 * to a workout.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify.CustomExerciseActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff.WorkoutImageLoader

class CustomExercisesAdapter(private val exercises: List<CustomExercise>, private val context: Context, private val addExerciseToWorkout: Boolean) : RecyclerView.Adapter<CustomExercisesAdapter.CustomExerciseViewHolder>() {

    /**
     * The default parameters find the image and name views once per holder, so rebinding a
     * recycled row does no new lookups.
     */
    class CustomExerciseViewHolder(val view : View,
                                   val image: ImageView = view.findViewById(R.id.customExerciseImage),
                                   val name: TextView = view.findViewById(R.id.customExerciseName)
    ) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomExerciseViewHolder {
        /**
         * Passing false for attach lets RecyclerView add the row itself, while the parent still
         * supplies the layout params.
         */
        val view = LayoutInflater.from(context).inflate(R.layout.item_custom_exercise, parent, false)
        return CustomExerciseViewHolder(view)
    }

    override fun getItemCount(): Int {
        return exercises.size
    }

    override fun onBindViewHolder(holder: CustomExerciseViewHolder, position: Int) {
        val exercise = exercises.get(position)

        holder.name.text = exercise.name
        WorkoutImageLoader.loadExerciseImage(holder.image, exercise.imgUrl, context)

        holder.view.setOnClickListener {
            CustomExerciseActivity.startForPreview(context, exercise.remoteId, addExerciseToWorkout)
        }
    }
}
