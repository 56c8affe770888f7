/*
 * Renders a calendar card that can expand to show detail rows, built from an
 * ExpandableDiabetesDataItem. At construction the item's sub-items are mapped into child items and
 * attached to this item. Binding first runs the base row binding, then restyles the card from
 * isExpanded. While expanded it uses top-only shadow drawables, no bottom margin and a rounded-top
 * outline, and hides the dot and details button; while collapsed it uses the full-card versions.
 * Expansion starts from the details button, which asks the adapter to expand this item at its
 * global position.
 */
package com.tellalio.android.argus.diabetesCalendar.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.diabetesCalendar.model.ExpandableDiabetesDataItem
import com.tellalio.android.argus.utils.RoundedTopOutlineProvider

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder

class DiabetesCalendarExpandableItem constructor(context: Context,
        override val item: ExpandableDiabetesDataItem,
        isGoalSetUp: Boolean): DiabetesCalendarItem(context, item, isGoalSetUp, DiabetesCalendarItemType.EXPANDABLE_ITEM) {

    /**
     * Built from the constructor's context and used only by the init block to turn raw sub-items
     * into child items.
     */
    val mapper: DiabetesCalendarItemsMapper = DiabetesCalendarItemsMapper.Default(context)

    init {
        // Children are inserted at index 0 during construction, so they are already attached by
        // the time the adapter is asked to expand this item.
        addSubItems(0, mapper.mapDetails(item.subItems))
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ItemViewHolder {
        return super.createViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ExpandableViewHolder, position: Int, payloads: MutableList<Any>?) {
        // The base binding hides showDetailsButton, so bindShowDetails must run after this call to
        // show the button again on collapsed cards.
        super.bindViewHolder(adapter, holder, position, payloads)
        val itemHolder = holder as ItemViewHolder
        bindCardShadowView(itemHolder)
        bindShowDetails(itemHolder)
        // Disable showing a dot when expanded
        bindDotView(itemHolder.dotView, position, adapter)

        // The listener is set again on each bind so it uses the adapter this holder is currently
        // bound with; row taps do not expand, because ItemViewHolder turns off click expansion.
        itemHolder.showDetailsButton.setOnClickListener {expand(adapter)}
    }

    override fun bindSubTitle(viewHolder: ItemViewHolder) {
        // The base method hides the subtitle for every type except GOAL; forcing it visible
        // afterwards means expandable cards show their subtitle whatever their data type.
        super.bindSubTitle(viewHolder)
        viewHolder.subTitle.visibility = View.VISIBLE
    }


    private fun expand(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) {

        val subs = subItems

        val wasExpanded = adapter.expand(
                adapter.getGlobalPositionOf(this), true)

        System.out.println(wasExpanded)

        System.out.println(subs)

    }

    override fun bindCardShadowShapeView(cardShadowShapeView: ViewGroup) {

        cardShadowShapeView.setBackgroundResource(when (isExpanded) {
            true -> R.drawable.card_top_shadow_shape
            false -> R.drawable.card_shadow_shape
        })
        // Reduce bottom margin
        val margin = cardShadowShapeView.layoutParams as ViewGroup.MarginLayoutParams
        // getDimension returns pixels as a float, and toInt truncates it, so for example 12.6
        // becomes a 12px margin.
        val bottomMargin = cardShadowShapeView.resources.getDimension(R.dimen.diabetes_plan_item_card_shape_view_bottom_margin)
        margin.bottomMargin = when (isExpanded) {
            true -> 0
            false -> bottomMargin.toInt()
        }

        cardShadowShapeView.outlineProvider = when (isExpanded) {
            true -> RoundedTopOutlineProvider(cardShadowShapeView.resources.getDimension(R.dimen.card_radius))
            false -> ViewOutlineProvider.BACKGROUND
        }

        super.bindCardShadowShapeView(cardShadowShapeView)
    }

    override fun bindDotView(dotView: View, position: Int, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) {
        // The base method sets the dot's visibility first; an expanded card then always ends up
        // GONE, whatever the base chose.
        super.bindDotView(dotView, position, adapter)
        if (isExpanded) {
            dotView.visibility = View.GONE
        }
    }


    private fun bindCardShadowView(holder: ItemViewHolder)
    {
        holder.cardShadowView.setBackgroundResource(when (isExpanded) {
            true -> R.drawable.card_top_shadow
            false -> R.drawable.card_shadow
        })
    }

    private fun bindShowDetails(holder: ItemViewHolder)
    {
        // The button only makes sense on a collapsed card, since expanding is its only action.
        holder.showDetailsButton.visibility = when (isExpanded) {
            true -> View.GONE
            false -> View.VISIBLE
        }
    }



}
