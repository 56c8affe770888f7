/*
 * Shows a workout's detail as a RecyclerView list of header, list header, exercise and footer
 * rows, built from a fixed list of ListItem objects. Each item reports its own type number, and
 * getItemViewType passes it on. onCreateViewHolder then inflates the matching layout, and
 * onBindViewHolder casts holder and item to fill it. Any type other than 0, 2 or 3 becomes an
 * exercise row. Exercise rows look up the exercise in the data source for its name and thumbnail,
 * show reps or seconds from the item, and hand the item's exercise to the click callback.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.dataSource.ExercisesDataSource
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workout_plans_v2.overview.model.CircuitExerciseJson

import java.net.URLEncoder

class CalendarWorkoutDetailAdapter (private val items: List<ListItem>, private val context: Context, private val dataSource: ExercisesDataSource, private val onclick: (CircuitExerciseJson) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * These are the view type codes an item must report to get the matching row; every other
     * number, such as ExerciseItem's 1, gets an exercise row.
     */
    private val TYPE_HEADER = 0
    private val TYPE_FOOTER = 2
    private val TYPE_LIST_HEADER = 3

    override fun getItemCount(): Int {
        return items.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) {
            val view: View = LayoutInflater.from(context).inflate(R.layout.cell_workout_plan_v2_workout_detail_header, parent, false)
            HeaderViewHolder(view)
        }  else if (viewType == TYPE_FOOTER) {
            val view: View = LayoutInflater.from(context).inflate(R.layout.cell_workout_plan_v2_workout_detail_footer, parent, false)
            FooterViewHolder(view)
        } else if (viewType == TYPE_LIST_HEADER) {
            val view: View = LayoutInflater.from(context).inflate(R.layout.cell_workout_plan_v2_workout_detail_list_header, parent, false)
            ListHeaderViewHolder(view)
        } else {
            val view: View = LayoutInflater.from(context).inflate(R.layout.cell_workout_plan_v2_workout_detail_item, parent, false)
            ItemViewHolder(view)
        }

    }

    /**
     * The casts assume each item's class matches the type it reports, so an item whose type and
     * class disagree throws ClassCastException here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == TYPE_HEADER) {
            onBindHeaderViewHolder(holder as HeaderViewHolder, items[position] as HeaderItem)
        } else if (viewType == TYPE_FOOTER) {
            onBindFooterViewHolder(holder as FooterViewHolder, items[position] as FooterItem)
        } else if (viewType == TYPE_LIST_HEADER) {
            onBindListHeaderViewHolder(holder as ListHeaderViewHolder, items[position] as ListHeaderItem)
        }else {
            onBindItemViewHolder(holder as ItemViewHolder, items[position] as ExerciseItem)
        }
    }

    /**
     * This only inserts the name into a fixed thumbnail URL pattern, so the caller must URL-encode
     * the name first.
     */
    private fun createImagePath(name:String):String{
        return "http://static.cdn.example/fb_app_images/fitness_img_v5.0/thumbs/thumb-${name}-a.jpg"
    }


    fun onBindItemViewHolder(viewHolder: ItemViewHolder?, item: ExerciseItem) {
        // The exercise ID is widened to Long for the lookup, and the name and image are set only
        // when the lookup returns an exercise.
        val exercise = dataSource.selectById(item.exercise.exerciseID.toLong())

        exercise?.let {
            viewHolder?.exerciseName?.text = exercise.displayName?.toUpperCase()
            // The name is encoded as form data, so a space becomes '+'; for example, "Push Up"
            // becomes "Push+Up".
            val path = URLEncoder.encode(exercise.getNameWithModelSuffix(), "UTF-8")
            val imagePath = createImagePath(path)
            PicassoImageLoader.cancelCurrentLoadNewImage(imagePath, viewHolder!!.exerciseImage, 5)
        }

        // The text is cleared first so that a recycled row does not keep the previous exercise's
        // count when this one has neither reps nor duration.
        viewHolder?.exerciseReps?.text = ""
        item.exercise.reps?.let {
            viewHolder?.exerciseReps?.text = "${it} REPS"
        }

        // A duration, when present, replaces the reps text in the same view
        item.exercise.duration?.let {
            viewHolder?.exerciseReps?.text = "${it} SEC"
        }

        // The listener is set on every bind and replaces the previous one, so a recycled row
        // reports the exercise it now shows.
        viewHolder?.itemView?.setOnClickListener{
            onclick(item.exercise)
        }
    }

    fun onBindHeaderViewHolder(viewHolder: HeaderViewHolder?, item: HeaderItem) {
        viewHolder?.setCount?.text = item.text
    }

    fun onBindListHeaderViewHolder(viewHolder: ListHeaderViewHolder?, item: ListHeaderItem) {
        viewHolder?.duration?.text = item.duration
        viewHolder?.calories?.text = item.calories
    }

    fun onBindFooterViewHolder(viewHolder: FooterViewHolder?, item: FooterItem) {
        viewHolder?.rest?.text = item.text
    }

    /**
     * The item itself decides its row type, which drives both onCreateViewHolder and
     * onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    /**
     * Each holder looks up its views once when created, so binding only sets text and images.
     */
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var setCount: XMLTypefaceTextView = itemView.findViewById(R.id.setCount)
    }
    inner class ListHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var duration: XMLTypefaceTextView = itemView.findViewById(R.id.duration)
        internal var calories: XMLTypefaceTextView = itemView.findViewById(R.id.calories)

    }
    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var rest: XMLTypefaceTextView = itemView.findViewById(R.id.restTime)
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var exerciseName: XMLTypefaceTextView = itemView.findViewById(R.id.exerciseName)
        internal var exerciseImage: ImageView = itemView.findViewById(R.id.exerciseImage)
        internal var exerciseReps: XMLTypefaceTextView = itemView.findViewById(R.id.reps)
    }


}
