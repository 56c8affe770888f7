/*
 * Base class for expandable diabetes-calendar rows in a FlexibleAdapter. Every bind sets the row's
 * bottom margin from its position, and subclasses call the protected helpers to colour a progress
 * bar and card background from the wrapped data item and to show or hide a connecting dot.
 * Position checks compare against the adapter's current itemCount, so they describe the list as it
 * stands at bind time. Equality and hash code depend only on the data item and the concrete class,
 * so two wrappers of the same subclass holding equal data are equal.
 */
package com.tellalio.android.argus.diabetesCalendar.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.diabetesCalendar.model.BaseDiabetesDataItem
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractExpandableItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder

abstract class DiabetesCalendarBaseItem(
    open val type: DiabetesCalendarItemType,
    open val item: BaseDiabetesDataItem
) : AbstractExpandableItem<ExpandableViewHolder, DiabetesCalendarBaseItem>() {
    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: ExpandableViewHolder,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        // The base bind only adjusts spacing; subclasses call super first and then bind their own
        // views.
        bindBottomMargin(holder, adapter, position)
    }

    private fun bindBottomMargin(holder: ExpandableViewHolder, adapter : FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, position: Int) {
        // The final row takes a separate dimension so the list can end with its own spacing.
        val bottomMarginRes = if(isLast(position, adapter)) R.dimen.diabetes_plan_last_item_bottom_margin else R.dimen.diabetes_plan_item_bottom_margin
        val view = holder.itemView
        // Assumes the row's layout params support margins; any other params type makes this cast
        // throw.
        val guideParams = view.layoutParams as ViewGroup.MarginLayoutParams
        // getDimension returns pixels as a float, and toInt truncates the fraction.
        val bottomMargin = view.resources.getDimension(bottomMarginRes).toInt()
        guideParams.bottomMargin = bottomMargin
    }

    /**
     * A completed item gets a transparent background, while an incomplete one takes iconColor.
     * When iconColor is null, the background is left as it was. The bar width then follows the
     * item's progress.
     */
    protected fun bindProgressView(progressView: View) {
        if (item.isProgressComplete) {
            progressView.setBackgroundColor(ContextCompat.getColor(progressView.context, R.color.transparent))
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {   // on API 21 also set a wrapped, tinted drawable
                val drawable = ColorDrawable(ContextCompat.getColor(progressView.context, R.color.transparent))
                val wrapped = DrawableCompat.wrap(drawable)
                DrawableCompat.setTint(wrapped, ContextCompat.getColor(progressView.context, R.color.transparent))
                @Suppress("DEPRECATION")
                progressView.background = wrapped
            }
        } else {
            with(item.iconColor) {
                // Only API 21 exactly takes the wrapped-drawable path; every later version sets
                // the colour directly.
                if(this != null && Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) { // on API 21 use a wrapped, tinted drawable
                    val drawable = ColorDrawable(this!!)
                    val wrapped = DrawableCompat.wrap(drawable)
                    DrawableCompat.setTint(wrapped, this)
                    @Suppress("DEPRECATION")
                    progressView.background = wrapped
                } else if (this != null) {
                    progressView.setBackgroundColor(this)
                }
            }
        }

        val params = progressView.layoutParams as ConstraintLayout.LayoutParams
        // The percent is a fraction of the parent's width, so a progress of 0.5 fills half of it;
        // a null progress collapses the bar to zero width.
        params.matchConstraintPercentWidth = item.progress ?: 0.0f
        // requestLayout is posted rather than called directly, so the new percent is applied even
        // when binding happens during a layout pass.
        progressView.post { progressView.requestLayout() }
    }

    /**
     * Clipping to the outline lets a subclass's outline provider shape the card. A completed item
     * gets the not-completed colour resource, and any other item gets white.
     */
    protected open fun bindCardShadowShapeView(cardShadowShapeView : ViewGroup) {
        cardShadowShapeView.clipToOutline = true
        val colorInt = if (item.isProgressComplete) ContextCompat.getColor(cardShadowShapeView.context, R.color.diabetes_calendar_not_completed_color) else Color.parseColor("#ffffff")

        // On API 21 wrap and set a colored ColorDrawable, otherwise use a background tint list
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            val drawable = ColorDrawable(colorInt)
            val wrapped = DrawableCompat.wrap(drawable)
            DrawableCompat.setTint(wrapped, colorInt)
            @Suppress("DEPRECATION")
            cardShadowShapeView.background = wrapped
        } else {
            ViewCompat.setBackgroundTintList(cardShadowShapeView, ColorStateList.valueOf(colorInt))
        }
    }

    protected open fun bindDotView(dotView : View, position: Int, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) {
        val hideDot = shouldHideDotView(position, adapter)
        dotView.visibility = if(!hideDot) View.VISIBLE else View.GONE
    }

    /**
     * The dot is hidden on the last row and on any row directly followed by a category header.
     */
    private fun shouldHideDotView(position: Int, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): Boolean {
        return isLast(position, adapter) ||
                isAboveCategoryHeader(position, adapter)
    }

    private fun isAboveCategoryHeader(position: Int, adapter : FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): Boolean {
        // The !isLast check keeps position + 1 inside the adapter's range whenever position itself
        // is valid.
        if(!isLast(position, adapter) && position < adapter.itemCount) {
            val item = adapter.getItem(position+1)
            // This compares exact classes, so a subclass of the header item would not count as a
            // header.
            return item?.javaClass == DiabetesCalendarHeaderItem::class.java
        }

        return false
    }

    private fun isLast(position: Int, adapter : FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): Boolean {
        // With itemCount 5, only position 4 is last.
        return position == adapter.itemCount - 1
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        // Comparing javaClass means items of different subclasses are never equal, even when they
        // wrap the same data item.
        if (javaClass != other?.javaClass)
            return false

        return item == (other as DiabetesCalendarBaseItem).item
    }

    override fun hashCode(): Int {
        return item.hashCode()
    }
}
