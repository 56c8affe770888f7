/*
 * Renders one scrolling schedule that mixes date headers, step check-ins and workout days, all
 * taken from a single list of CalendarItem. Each item's type number decides two things: the row
 * layout inflated in onCreateViewHolder and the bind method called in onBindViewHolder. Type 0 is
 * a date and type 2 a check-in; for inflation every other type is a workout, while binding handles
 * type 1. Only workout rows take clicks, and a click hands that row's WorkoutDayJson to the
 * constructor callback. The items list is the shared state read by every callback, and loadData
 * only swaps the reference, so the caller has to make RecyclerView refresh afterwards.
 */
package com.tellalio.android.argus.workout_plans_v2.overview.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutDayJson

class SchedulePlanWorkoutsAdapter(private val onclick: (workoutJson: WorkoutDayJson) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Items are indexed by adapter position, so the order of this list is the order shown on
     * screen.
     */
    var items: List<CalendarItem> = listOf()//Stores the different objects that can be added to the calendar

    val ICON_ARMS = "FB-arms"
    val ICON_FULL_BODY = "FB-bosuball"
    val ICON_UPPER_BODY = "FB-chest"
    val ICON_LOWER_BODY = "FB-lowerbody"
    val ICON_ABS = "FB-core"

    /**
     * The new list replaces the old one without copying, and no change notification is sent from
     * here.
     */
    fun loadData(data: List<CalendarItem>) {
        items = data
    }

    /**
     * The type comes from the item itself; a WorkoutItem, for example, reports 1.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // 0 = date, 2 = check-in, anything else = workout
        return when (viewType) {
            0 -> {
                DateItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_workout_plan_v2_date, parent, false))
            }
            2 ->{
                CheckinItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_workout_plan_v2_checkin, parent, false))
            }
            else -> {
                WorkoutItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_workout_plan_v2_overview, parent, false)).also { vh ->
                    vh.itemView.setOnClickListener {
                        // The position is read when the click happens, not when the row is bound,
                        // so it follows moves in the list; NO_POSITION means the holder is being
                        // removed or is waiting for a layout pass.
                        val position = vh.adapterPosition
                        if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                        // Only workout holders get this listener, so the item at that position is
                        // expected to be a WorkoutItem.
                        val item = items[position] as WorkoutItem
                        onclick.invoke(item.workout)
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The same number that picked the holder class in onCreateViewHolder picks the cast here,
        // so the holder and the item types line up.
        when (getItemViewType(position)) {
            1 -> {
                item as WorkoutItem
                onBindWorkoutViewHolder(holder as WorkoutItemViewHolder, item)
            }
            2 -> {
                item as CheckinItem
                onBindCheckinViewHolder(holder as CheckinItemViewHolder, item)
            }
            0 -> {
                item as DateItem
                onBindDateViewHolder(holder as DateItemViewHolder, item)
            }
        }
    }

    fun onBindDateViewHolder(viewHolder: DateItemViewHolder?, item: DateItem) {
        viewHolder?.date?.text = item.text
    }

    fun onBindWorkoutViewHolder(viewHolder: WorkoutItemViewHolder?, item: WorkoutItem) {
        viewHolder?.category?.text = item.workout.workoutCategory

        // Categories are matched as exact, case-sensitive strings; any other value, such as
        // "Cardio", falls back to the arms icon.
        when (item.workout.workoutCategory) {
            "Upper Body" -> {
                viewHolder?.activityIcon?.text = ArgusIconMap.getInstance().get(ICON_UPPER_BODY)
            }
            "Lower Body" -> {
                viewHolder?.activityIcon?.text = ArgusIconMap.getInstance().get(ICON_LOWER_BODY)
            }
            "Abs" -> {
                viewHolder?.activityIcon?.text = ArgusIconMap.getInstance().get(ICON_ABS)
            }
            "Full Body" -> {
                viewHolder?.activityIcon?.text = ArgusIconMap.getInstance().get(ICON_FULL_BODY)
            }
            "Arms" -> {
                viewHolder?.activityIcon?.text = ArgusIconMap.getInstance().get(ICON_ARMS)
            }
            else -> {
                viewHolder?.activityIcon?.text = ArgusIconMap.getInstance().get(ICON_ARMS)
            }
        }
        initItemCompletion(viewHolder, item)
        // A duration of 45, for example, is shown as "45 min".
        viewHolder?.duration?.text = item.duration.toString() + " min"
    }

    /**
     * Both outcomes set the visibility, the background and the icon colour, so a recycled holder
     * never keeps the styling of a completed row it showed before.
     */
    private fun initItemCompletion(viewHolder: WorkoutItemViewHolder?, item: WorkoutItem) {
        viewHolder?.workoutCompleted?.visibility = if (item.completed) View.VISIBLE else View.GONE
        viewHolder?.container?.background =
            if (item.completed) viewHolder?.container?.context?.resources?.getDrawable(R.drawable.workout_plan_v2_background_completed_rounded)
            else viewHolder?.container?.context?.resources?.getDrawable(R.drawable.workout_plan_v2_background_rounded)
        viewHolder?.activityIcon?.setTextColor(
            if (item.completed) ColorStateList.valueOf(viewHolder?.container?.context?.resources?.getColor(R.color.fb_plan_workout_completed_background_color)!!)
            else ColorStateList.valueOf(viewHolder?.container?.context?.resources?.getColor(R.color.fitness_buddy_accent_blue)!!)
        )
    }

    fun onBindCheckinViewHolder(viewHolder: CheckinItemViewHolder?, item: CheckinItem) {
        // These defaults are written first so that a recycled row whose check-in has null steps
        // shows "0 Steps" rather than the previous row's count.
        viewHolder?.category?.text = "0"+" Steps"
        viewHolder?.activityIcon?.text = ArgusIconMap.getInstance().get("steps")
        // Steps are converted with toInt before display, so 4523 becomes "4523 Steps".
        item.checkin.steps?.toInt()?.let {
            viewHolder?.category?.text = "$it"+" Steps"
            viewHolder?.activityIcon?.text = ArgusIconMap.getInstance().get("steps")
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Views are looked up once when the holder is created, so binding does not search the layout
     * again.
     */
    inner class WorkoutItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val activityIcon: CenteredCustomFontView = itemView.findViewById(R.id.activityIcon)
        val category: XMLTypefaceTextView = itemView.findViewById(R.id.category)
        val duration: XMLTypefaceTextView = itemView.findViewById(R.id.duration)
        val workoutCompleted: CenteredCustomFontView = itemView.findViewById(R.id.workoutCompleted)
        val container: ConstraintLayout = itemView.findViewById(R.id.container)
    }

    inner class CheckinItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val activityIcon: CenteredCustomFontView = itemView.findViewById(R.id.activityIcon)
        val category: XMLTypefaceTextView = itemView.findViewById(R.id.category)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
    }

    inner class DateItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val date: XMLTypefaceTextView = itemView.findViewById(R.id.scheduleDate)
    }
}
