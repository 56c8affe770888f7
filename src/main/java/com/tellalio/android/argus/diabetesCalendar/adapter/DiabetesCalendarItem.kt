/*
 * Displays one data item as a calendar row card: title or lesson title, subtitle, colored activity
 * icon, completion indicator, dot and progress views, and enabled state. bindViewHolder calls the
 * bind steps in a fixed order. The open and overridden steps let DiabetesCalendarExpandableItem
 * change parts of the result, and it relies on this order when it restyles the card after the base
 * binding. ItemViewHolder finds each view once and turns off the adapter's expand and collapse on
 * tap.
 */
package com.tellalio.android.argus.diabetesCalendar.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItem
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemType
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder

/**
 * type defaults to ITEM so plain rows need not pass it, while the expandable subclass passes
 * EXPANDABLE_ITEM. isGoalSetUp decides how a completed item is shown.
 */
open class DiabetesCalendarItem (
        var context: Context,
        override val item: DiabetesDataItem,
        var isGoalSetUp: Boolean,
        override val type: DiabetesCalendarItemType = DiabetesCalendarItemType.ITEM):
        DiabetesCalendarBaseItem(type, item) {


    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ItemViewHolder {
        return ItemViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ExpandableViewHolder, position: Int, payloads: MutableList<Any>?) {
        super.bindViewHolder(adapter, holder, position, payloads)
        val itemHolder = holder as ItemViewHolder
        bindTitle(itemHolder)
        bindSubTitle(itemHolder)
        bindActivityIcon(itemHolder)
        bindCardShadowShapeView(itemHolder.cardShadowShapeView)
        bindProgressView(itemHolder.progressView)
        bindCompletionIndicator(itemHolder)
        bindDotView(itemHolder.dotView, position, adapter)
        bindEnabled(itemHolder)
        // The details button is hidden last, so a subclass that wants it visible has to set it
        // after calling this method.
        itemHolder.showDetailsButton.visibility = View.GONE

    }

    private fun bindEnabled(viewHolder: ItemViewHolder)
    {
        // Disabled data items disable the whole row root view.
        viewHolder.itemView.isEnabled = item.enabled
    }


    private fun bindTitle(viewHolder: ItemViewHolder) {
        val itemTitle = viewHolder.title
        val lessonTitle = viewHolder.lessonTitle

        // LESSON items use the separate lessonTitle view. Both visibilities are set on every bind
        // so a recycled holder never shows both titles.
        if (item.type == DiabetesDataItemType.LESSON) {
            lessonTitle.visibility = View.VISIBLE
            itemTitle.visibility = View.GONE

            lessonTitle.text = item.title
        } else {
            lessonTitle.visibility = View.GONE
            itemTitle.visibility = View.VISIBLE

            itemTitle.text = item.title
        }
    }

    protected open fun bindSubTitle(viewHolder: ItemViewHolder) {
        val itemSubTitle = viewHolder.subTitle
        // A null subtitle becomes empty text, which clears whatever a recycled holder showed
        // before.
        itemSubTitle.text = item.subTitle ?: ""

        // Subtitle is visible only for goals, other types hide it.
        when(item.type) {
            DiabetesDataItemType.GOAL  -> {
                itemSubTitle.visibility = View.VISIBLE
            }
            else -> {
                itemSubTitle.visibility = View.GONE
            }
        }
    }


    private fun bindCompletionIndicator(viewHolder: ItemViewHolder) {
        val completionId: Int

        // There are three cases. Complete with goals set up shows the completed drawable. Complete
        // without goals shows the not-completed drawable and a long toast each time the row is
        // bound. Not complete shows the not-completed drawable.
        if (item.isProgressComplete){
            // Display indicator only when goals are set up
            if(isGoalSetUp){
                completionId = R.drawable.diabetes_calendar_completion_indicator
            } else {
                completionId = R.drawable.diabetes_calendar_not_completed_indicator
                // Display toast message
                 Toast.makeText(AppContextProvider.getContext(), AppContextProvider.getContext().getString(R.string.please_setup_goals), Toast.LENGTH_LONG).show();
            }

        } else {
            completionId = R.drawable.diabetes_calendar_not_completed_indicator
        }

        // The drawable is resolved with the indicator view's own context.
        viewHolder.completionIndicator.setImageDrawable(ContextCompat.getDrawable(viewHolder.completionIndicator.getContext(), completionId))
    }


    private fun bindActivityIcon(viewHolder: ItemViewHolder) {
        val context = viewHolder.activityIcon.context
        if (context != null) {
            // Icon text is always white, so the background color set below is what tells icons
            // apart.
            viewHolder.activityIcon.setTextColor(ContextCompat.getColor(context, R.color.white))
        }

        val iconColor = item.iconColor
        val colors = when (iconColor) {
            // A null iconColor gives a null tint list, which removes any tint left on a recycled
            // view's background.
            null -> null
            else -> ColorStateList.valueOf(iconColor)
        }
        // On API 21 exactly, the background is colored with a SRC color filter instead of a tint
        // list. A null iconColor clears the color filter.
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP){ // On Lollipop the background is tinted through a color filter
            val drawable: Drawable = viewHolder.activityIcon.getBackground()
            if (iconColor != null) drawable.setColorFilter(iconColor, PorterDuff.Mode.SRC) else drawable.clearColorFilter()
        } else {
            ViewCompat.setBackgroundTintList( viewHolder.activityIcon,
                colors)
        }

        // The icon field is a key into ArgusIconMap, and the value found there becomes the text
        // drawn by the icon view.
        viewHolder.activityIcon.text = ArgusIconMap.getInstance()[item.icon]
    }

    override fun getLayoutRes(): Int {
        return R.layout.diabetes_plan_item
    }

    /**
     * Holds the row's views, found by id once per holder. A layout whose views have other types
     * would make these casts throw ClassCastException.
     */
    class ItemViewHolder(itemView: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) :
        ExpandableViewHolder(itemView, adapter) {

        val activityIcon = itemView.findViewById(R.id.itemIcon) as CenteredCustomFontView
        val lessonTitle = itemView.findViewById(R.id.lessonTitle) as XMLTypefaceTextView
        val title = itemView.findViewById(R.id.itemTitle) as XMLTypefaceTextView
        val subTitle = itemView.findViewById(R.id.itemSubTitle) as XMLTypefaceTextView
        val dotView = itemView.findViewById(R.id.itemDotView) as LinearLayout
        val progressView = itemView.findViewById(R.id.progressLayout) as LinearLayout
        var cardShadowShapeView = itemView.findViewById(R.id.cardShadowShapeView) as ViewGroup
        // Indicates if mission is completed
        var completionIndicator = itemView.findViewById(R.id.completionIndicator) as ImageView
        var showDetailsButton = itemView.findViewById(R.id.showDetailsButton) as View
        var cardShadowView = itemView.findViewById(R.id.cardShadowView) as View

        override fun isViewExpandableOnClick(): Boolean {
            // Returning false here and in isViewCollapsibleOnClick stops a row tap from expanding
            // or collapsing, so expansion has to be triggered in code.
            return false
        }

        override fun isViewCollapsibleOnClick(): Boolean {
            return false
        }
    }
}
