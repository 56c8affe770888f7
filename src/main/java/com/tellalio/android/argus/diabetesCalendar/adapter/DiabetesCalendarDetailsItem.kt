/*
 * Shows a titled detail row with up to six indicator dots and a progress bar. Each bind sets the
 * title, shows as many dots as maxValue allows, marks as many as value allows as completed, and
 * then applies the shared progress and card styling. Dots are handled in reverse layout order, so
 * counting starts from the sixth dot. All six dots are reset before being updated, so a recycled
 * holder shows nothing left over from a previous item.
 */
package com.tellalio.android.argus.diabetesCalendar.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.diabetesCalendar.model.DetailsItem
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader
import com.tellalio.android.argus.view.XMLTypefaceTextView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder

/**
 * The typed DetailsItem is kept here to read title, value and maxValue, while the base class sees
 * it only as the generic data item.
 */
class DiabetesCalendarDetailsItem(
    private val detailsItem: DetailsItem,
    type: DiabetesCalendarItemType = DiabetesCalendarItemType.DETAILS_ITEM
) : DiabetesCalendarBaseItem(type, detailsItem) {

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): DetailsItemViewHolder {
        return DetailsItemViewHolder(view, adapter)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: ExpandableViewHolder,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        super.bindViewHolder(adapter, holder, position, payloads)
        val viewHolder = holder as DetailsItemViewHolder
        bindTitle(viewHolder)
        bindProgressDots(viewHolder)
        bindProgressView(viewHolder.progressView)
        bindCardShadowShapeView(viewHolder.cardShadowShapeView)
    }

    private fun bindProgressDots(viewHolder: DetailsItemViewHolder) {
        val dots = createDotViewsList(viewHolder)
        initDotsVisibility(dots)
        initDotsValue(dots)
    }

    private fun initDotsValue(dots: List<ImageView>) {
        val reversedDots = orderDotViews(dots)
        // The count is capped at the number of dots. With value 3, the sixth, fifth and fourth
        // dots become completion indicators; value 10 still marks only six, and zero or a negative
        // value marks none.
        val loadedItemsCount = Math.min(detailsItem.value.toDouble(), reversedDots.size.toDouble()).toInt()

        // Every dot is first set back to the gray circle, so only the first loadedItemsCount dots
        // in reversed order end up as completion indicators.
        reversedDots.forEach {
            PicassoImageLoader.cancelCurrent(it)
            PicassoImageLoader.loadInto(R.drawable.gray_circle, R.drawable.gray_circle, it)
        }


        for (i in 0 until loadedItemsCount) {
            val dotView = reversedDots[i]
            PicassoImageLoader.cancelCurrent(dotView)
            PicassoImageLoader.loadInto(
                R.drawable.diabetes_calendar_completion_indicator,
                R.drawable.gray_circle,
                dotView
            )
        }
    }

    private fun initDotsVisibility(dots: List<ImageView>) {
        val reversedDots = orderDotViews(dots)
        // With maxValue 4, the sixth through third dots are visible and the first and second are
        // gone. Values above six show all six dots.
        val visibleItemsCount = Math.min(detailsItem.maxValue.toDouble(), reversedDots.size.toDouble()).toInt()

        reversedDots.forEach {
            it.visibility = View.GONE
        }

        for (i in 0 until visibleItemsCount) {
            reversedDots[i].visibility = View.VISIBLE
        }
    }

    private fun createDotViewsList(viewHolder: DetailsItemViewHolder) = listOf(
        viewHolder.firstDot, viewHolder.secondDot, viewHolder.thirdDot,
        viewHolder.fourthDot, viewHolder.fifthDot, viewHolder.sixthDot
    )

    private fun orderDotViews(dots: List<ImageView>): List<ImageView> {
        // asReversed returns a reversed view of the list rather than a copy, so index 0 is
        // sixthDot.
        return dots.asReversed()
    }

    private fun bindTitle(viewHolder: DetailsItemViewHolder) {
        viewHolder.itemTitle.text = detailsItem.title
    }

    override fun getLayoutRes(): Int {
        return R.layout.diabetes_details_item
    }

    class DetailsItemViewHolder(
        itemView: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ) : ExpandableViewHolder(itemView, adapter) {
        val itemTitle : XMLTypefaceTextView = itemView.findViewById(R.id.itemTitle)
        val firstDot : ImageView = itemView.findViewById(R.id.firstDot)
        val secondDot : ImageView = itemView.findViewById(R.id.secondDot)
        val thirdDot : ImageView = itemView.findViewById(R.id.thirdDot)
        val fourthDot : ImageView = itemView.findViewById(R.id.fourthDot)
        val fifthDot : ImageView = itemView.findViewById(R.id.fifthDot)
        val sixthDot : ImageView = itemView.findViewById(R.id.sixthDot)
        val progressView: LinearLayout = itemView.findViewById(R.id.progressLayout)
        var cardShadowShapeView: ViewGroup = itemView.findViewById(R.id.cardShadowShapeView)
    }
}
