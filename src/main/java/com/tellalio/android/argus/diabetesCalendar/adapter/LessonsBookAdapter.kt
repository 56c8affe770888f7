/*
 * Shows lesson-book entries as cards in a RecyclerView, each with a title, a lock icon or a
 * circular progress bar with percentage text, a partial-width progress strip and a completion
 * icon. The caller passes the click callback in the constructor and supplies rows through
 * loadData. onBindViewHolder runs a fixed chain of bind helpers on one holder. Later helpers
 * overwrite visibility and tint set by earlier ones, so their order decides the final look of a
 * row.
 */
package com.tellalio.android.argus.diabetesCalendar.adapter

import android.content.res.ColorStateList
import android.os.Handler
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
import com.tellalio.android.argus.diabetesCalendar.model.LesssonsBookDataItem
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import java.text.NumberFormat

/**
 * onclick receives the item found at the holder's current position when the click happens.
 */
class LessonsBookAdapter(private val onclick: (LesssonsBookDataItem) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: XMLTypefaceTextView = itemView.findViewById(R.id.itemTitle)
        val dotView = itemView.findViewById<LinearLayout>(R.id.itemDotView)
        val progressView: LinearLayout = itemView.findViewById(R.id.progressLayout)
        var containerView: CardView = itemView.findViewById(R.id.containerView)
        var completionIndicator: ImageView = itemView.findViewById(R.id.completionIndicator)
        var progressBar: CircularProgressBar = itemView.findViewById(com.tellalio.android.argus.core.R.id.progressBar)
        var progressText: XMLTypefaceTextView = itemView.findViewById(R.id.progressText)
        var lockButton: CenteredCustomFontView = itemView.findViewById(R.id.lockButton)
    }

    /**
     * loadData only swaps this reference; no change notification is sent, so redrawing is left to
     * the caller.
     */
    var items = listOf<LesssonsBookDataItem>()

    fun loadData(data: List<LesssonsBookDataItem>) {
        items = data
    }

    /**
     * The item's week value is the view type. onCreateViewHolder ignores it and always inflates
     * the same layout, but RecyclerView still keeps a separate holder pool for each distinct week.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].week
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.lessons_book_item, parent, false)
        val viewHolder = ItemViewHolder(view)
        viewHolder.itemView.setOnClickListener {
            // The position is read at click time, not bind time, so moved rows report their
            // current item; NO_POSITION means the holder is being removed and the click is
            // dropped.
            val position = viewHolder.adapterPosition
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            val item = items[position]
            onclick(item)
        }

        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        onBindItemViewHolder(viewHolder as ItemViewHolder, item)
        // The connecting dot view is hidden only on the last row; the else branch is needed
        // because recycled holders may come from the last row.
        if (position == items.size - 1) {
            viewHolder.dotView.visibility = View.GONE
        } else {
            viewHolder.dotView.visibility = View.VISIBLE
        }
    }

    /**
     * Order matters: bindLockButton sets a grey or white tint, and bindContainerView afterwards
     * overrides it with green for complete items. The progress text is written even on locked
     * rows, where bindLockButton has already hidden it.
     */
    private fun onBindItemViewHolder(viewHolder: ItemViewHolder, item: LesssonsBookDataItem) {
        viewHolder.title.text = item.title
        bindLockButton(viewHolder, item)
        bindProgressTextView(viewHolder, item)
        bindProgressView(viewHolder, item)
        bindContainerView(viewHolder, item)
        bindCompletionIndicator(viewHolder, item)
    }


    private fun bindCompletionIndicator(viewHolder: ItemViewHolder, item: LesssonsBookDataItem) {
        val icon = if (item.isProgressComplete()) R.drawable.diabetes_calendar_completion_indicator
        else R.drawable.diabetes_calendar_not_completed_indicator
        viewHolder.completionIndicator.setImageDrawable(
            ContextCompat.getDrawable(
                viewHolder.completionIndicator.context,
                icon
            )
        )
    }

    /**
     * Locked rows show the "lock" glyph from the icon map instead of the progress bar and text, on
     * a grey tint; unlocked rows get a white tint.
     */
    private fun bindLockButton(viewHolder: ItemViewHolder, item: LesssonsBookDataItem) {
        if (item.isLocked) {
            viewHolder.lockButton.text = ArgusIconMap.getInstance().get("lock")
            setLockButtonVisibility(viewHolder, true)
            setBackgroundTintForContainer(viewHolder, R.color.diabetes_calendar_not_completed_color)
        } else {
            setLockButtonVisibility(viewHolder, false)
            setBackgroundTintForContainer(viewHolder, R.color.white)
        }
    }

    /**
     * The lock button and the progress bar with its text are mutually exclusive: true shows only
     * the lock, false shows only the progress views.
     */
    private fun setLockButtonVisibility(viewHolder: ItemViewHolder, visibility: Boolean) {
        if (visibility) {
            viewHolder.lockButton.visibility = View.VISIBLE
            viewHolder.progressText.visibility = View.GONE
            viewHolder.progressBar.visibility = View.GONE
        } else {
            viewHolder.lockButton.visibility = View.GONE
            viewHolder.progressText.visibility = View.VISIBLE
            viewHolder.progressBar.visibility = View.VISIBLE
        }
    }


    /**
     * color is a color resource id; it is resolved through the container's context and applied as
     * a single-state background tint.
     */
    private fun setBackgroundTintForContainer(viewHolder: ItemViewHolder, color: Int) {
        ViewCompat.setBackgroundTintList(
            viewHolder.containerView, ColorStateList.valueOf(
                ContextCompat.getColor(viewHolder.containerView.context, color)
            )
        )
    }

    /**
     * Only complete items change the tint here; otherwise the white or grey tint from
     * bindLockButton stays.
     */
    private fun bindContainerView(viewHolder: ItemViewHolder, item: LesssonsBookDataItem) {
        if (item.isProgressComplete()) {
            setBackgroundTintForContainer(viewHolder, R.color.light_green_color)
        }
    }

    /**
     * Complete items get a green strip and bar colour, the rest orange; the bar's background is
     * grey in both cases.
     */
    private fun bindProgressView(viewHolder: ItemViewHolder, item: LesssonsBookDataItem) {

        if (item.isProgressComplete()) {
            viewHolder.progressView.setBackgroundColor(
                ContextCompat.getColor(
                    viewHolder.progressView.context,
                    R.color.light_green_color
                )
            )
            viewHolder.progressBar.progressBarColor =
                ContextCompat.getColor(viewHolder.progressView.context, R.color.green_color)
            viewHolder.progressBar.setBackgroundColor(
                ContextCompat.getColor(
                    viewHolder.progressView.context,
                    R.color.grey_color
                )
            )
        } else {
            viewHolder.progressView.setBackgroundColor(
                ContextCompat.getColor(
                    viewHolder.progressView.context,
                    R.color.light_orange_color
                )
            )
            viewHolder.progressBar.progressBarColor =
                ContextCompat.getColor(viewHolder.progressView.context, R.color.orange)
            viewHolder.progressBar.setBackgroundColor(
                ContextCompat.getColor(
                    viewHolder.progressView.context,
                    R.color.grey_color
                )
            )
        }
        // With a progress value, the bar is set from percentageProgress inside a runnable posted
        // through a Handler on the current thread's looper, and a layout pass is then requested.
        if (item.progress != null) {
            val handler = Handler()
            handler.postAtTime(Runnable {
                viewHolder.progressBar.progress = item.percentageProgress().toFloat()
                viewHolder.progressBar.post {
                    viewHolder.progressBar.requestLayout()
                }
            }, 500)
        } else {
            // Resetting to 0 keeps a recycled holder from showing the previous item's progress.
            viewHolder.progressBar.progress = 0f
        }
        // progress is used as a fraction of the constrained width: for example 0.4 makes the strip
        // 40% wide, and null gives 0. bindProgressTextView sets the same value again.
        val params =
            viewHolder.progressView.layoutParams as androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
        params.matchConstraintPercentWidth = item.progress ?: 0f
        // The layout request is posted so the changed layout parameters are applied on the next
        // pass.
        viewHolder.progressView.post {
            viewHolder.progressView.requestLayout()
        }

    }

    private fun bindProgressTextView(viewHolder: ItemViewHolder, item: LesssonsBookDataItem) {
        val formatter = NumberFormat.getInstance()
        formatter.minimumFractionDigits = 1

        // Three cases: progress known and not completed gives orange or grey text, completed gives
        // green text, and anything else clears the text.
        if (item.progress != null && !item.isCompleted) {
            viewHolder.progressText.text = "${item.percentageProgress()} %"
            // The fraction is scaled and rounded to check for zero: 0.004 becomes 0.4, rounds to 0
            // and gives grey text, while 0.3 becomes 30 and gives orange.
            if (Math.round(item.progress!! * 100).toString() == "0") {

                viewHolder.progressText.setTextColor(
                    ContextCompat.getColor(
                        viewHolder.progressView.context,
                        R.color.grey_ihr_color
                    )
                )
            } else {
                viewHolder.progressText.setTextColor(
                    ContextCompat.getColor(
                        viewHolder.progressView.context,
                        R.color.orange
                    )
                )
            }

        } else if (item.isCompleted) {
            // Completed items show the percentage in green even when progress is null, leaving
            // null handling to percentageProgress.
            viewHolder.progressText.text = "${item.percentageProgress()} %"
            viewHolder.progressText.setTextColor(
                ContextCompat.getColor(
                    viewHolder.progressView.context,
                    R.color.green_color
                )
            )
        } else {
            // Clearing the text stops a recycled holder from keeping the previous row's
            // percentage.
            viewHolder.progressText.text = ""
        }

        val params =
            viewHolder.progressView.layoutParams as androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
        params.matchConstraintPercentWidth = item.progress ?: 0f
        viewHolder.progressView.post {
            viewHolder.progressView.requestLayout()
        }
    }

    /**
     * The count follows the current items list, so it changes as soon as loadData swaps it.
     */
    override fun getItemCount(): Int {
        return items.size
    }
}
