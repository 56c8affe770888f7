/*
 * Renders curriculum lessons as cards in a RecyclerView and reports taps through the onclick
 * callback. The caller supplies the list through loadData. Each bind reads the model at its
 * position and sets the title, a fixed activity icon, the progress strip colour, the card tint and
 * the completion image from isCompleted. It also hides the connecting dot under the last row.
 * Every style is either set on both branches or reset first, so recycled holders never carry a
 * previous lesson's look.
 */
package com.tellalio.android.argus.lesson_book.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.diabetesCalendar.model.CurriculumLessonModel
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

class WeeklyLessonAdapter(
    private val onclick: (model: CurriculumLessonModel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Read by position in every bind and click, so positions given by RecyclerView must stay
     * within this list's size.
     */
    var items: List<CurriculumLessonModel> = listOf()


    /**
     * Uses the lesson's week as the view type. onCreateViewHolder ignores the type and inflates
     * the same layout for each one.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].week
    }

    /**
     * Assigns the reference only, without copying, so later changes to the caller's list show
     * through here.
     */
    fun loadData(data: List<CurriculumLessonModel>) {
        items = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.weekely_plan_item, parent, false)
        val viewHolder = ItemViewHolder(view)

        // The listener is set once per holder, so it reads the position at tap time instead of
        // capturing the bind position, which would go stale after items move.
        viewHolder.itemView.setOnClickListener {
            val position = viewHolder.adapterPosition
            // NO_POSITION occurs while the holder is being removed or its layout is pending, and a
            // tap then does nothing.
            if (position != RecyclerView.NO_POSITION) {
                val model = items[position]
                onclick(model)
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val model = items[position]
        onBindItemViewHolder(viewHolder as ItemViewHolder, model)
        // Only the final row hides its dot. With 5 items, position 4 gets GONE and positions 0 to
        // 3 get VISIBLE. The else branch restores the dot on recycled holders.
        if (position == items.size - 1)
            viewHolder.dotView.visibility = View.GONE
        else
            viewHolder.dotView.visibility = View.VISIBLE
    }

    private fun onBindItemViewHolder(
        viewHolder: ItemViewHolder,
        item: CurriculumLessonModel
    ) {
        viewHolder.title.text = item.title
        bindActivityIcon(viewHolder, item)
        bindProgressView(viewHolder, item)
        bindContainerView(viewHolder, item)
        bindCompletionIndicator(viewHolder, item)
    }

    private fun bindCompletionIndicator(viewHolder: ItemViewHolder, item: CurriculumLessonModel) {
        // isCompleted chooses between two drawable resources, one for each state.
        val completionIndicatorDrawable: Int = if (item.isCompleted())
            R.drawable.diabetes_calendar_completion_indicator
        else
            R.drawable.diabetes_calendar_not_completed_indicator
        viewHolder.completionIndicator.setImageDrawable(
            ContextCompat.getDrawable(
                viewHolder.completionIndicator.context,
                completionIndicatorDrawable
            )
        )
    }

    private fun bindContainerView(viewHolder: ItemViewHolder, item: CurriculumLessonModel) {

        // Resets the tint to white first, so a holder reused from a completed lesson does not keep
        // the completed tint.
        ViewCompat.setBackgroundTintList(
            viewHolder.containerView,
            ColorStateList.valueOf(Color.parseColor("#ffffff"))
        )

        if (item.isCompleted()) {
            ViewCompat.setBackgroundTintList(
                viewHolder.containerView,
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        viewHolder.containerView.context,
                        R.color.diabetes_calendar_not_completed_color
                    )
                )
            )
        }
    }


    private fun bindProgressView(viewHolder: ItemViewHolder, item: CurriculumLessonModel) {
        // Both branches set a colour, so a recycled row always reflects this lesson's state.
        if(item.isCompleted()) {
            viewHolder.progressView.setBackgroundColor(ContextCompat.getColor(viewHolder.progressView.context, R.color.diabetes_calendar_not_completed_color))
        } else
            viewHolder.progressView.setBackgroundColor(ContextCompat.getColor(viewHolder.progressView.context, R.color.white))
    }


    private fun bindActivityIcon(viewHolder: ItemViewHolder, item: CurriculumLessonModel) {
        // The null check covers only the text colour. The tint and glyph below are applied either
        // way.
        val context: Context? = viewHolder.activityIcon.context

        if (context != null) {
            viewHolder.activityIcon.setTextColor(
                ContextCompat.getColor(context,
                R.color.white
            ))
        }

        ViewCompat.setBackgroundTintList(
            viewHolder.activityIcon,
            ColorStateList.valueOf(Color.parseColor("#3a2ad1"))
        )
        // Every row gets the same glyph and tint whatever the lesson.
        viewHolder.activityIcon.text = ArgusIconMap.getInstance()["smart-food-2"]
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Finds each child view once when the holder is created, so binds do not search the view tree
     * again.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val activityIcon: CenteredCustomFontView = itemView.findViewById(R.id.itemIcon)
        val title: XMLTypefaceTextView = itemView.findViewById(R.id.itemTitle)
        val dotView: LinearLayout = itemView.findViewById(R.id.itemDotView)
        val progressView: LinearLayout = itemView.findViewById(R.id.progressLayout)
        var containerView: CardView = itemView.findViewById(R.id.containerView)
        var completionIndicator: ImageView = itemView.findViewById(R.id.completionIndicator)
    }
}
