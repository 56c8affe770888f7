/*
 * Renders the row that closes an expanded section. It binds the shared card, progress and dot
 * visuals and wires a button that collapses the expandable item containing this row. The card gets
 * an outline provider that rounds only its bottom corners before the base class turns on outline
 * clipping. The view holder looks up its views once by id in the closing-item layout.
 */
package com.tellalio.android.argus.diabetesCalendar.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.diabetesCalendar.model.ClosingItem
import com.tellalio.android.argus.utils.RoundedBottomOutlineProvider
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder

class DiabetesCalendarClosingItem(
    closingItem: ClosingItem,
    type: DiabetesCalendarItemType = DiabetesCalendarItemType.CLOSING_ITEM
) : DiabetesCalendarBaseItem(type, closingItem) {

    override fun createViewHolder(view: View,
                                  adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): ClosingItemViewHolder {
        return ClosingItemViewHolder(view, adapter)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: ExpandableViewHolder,
        position: Int,
        payloads: MutableList<Any>?
    ) {
        // Calling super first sets the bottom margin before the row-specific views are bound.
        super.bindViewHolder(adapter, holder, position, payloads)
        val viewHolder = holder as ClosingItemViewHolder
        bindCardShadowShapeView(viewHolder.cardShadowShapeView)
        bindProgressView(viewHolder.progressView)
        bindDotView(viewHolder.dotView, position, adapter)
        // The listener is replaced on every bind, so a recycled holder's button always acts for
        // the item bound to it now.
        viewHolder.closingButton.setOnClickListener { collapseParent(adapter) }
    }

    private fun collapseParent(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) {
        // This finds the expandable parent holding this row's global position, then collapses that
        // parent at its own global position.
        val parentItem = adapter.getExpandableOf(adapter.getGlobalPositionOf(this))
        val position = adapter.getGlobalPositionOf(parentItem)
        val collapsed = adapter.collapse(position, true)
        println(collapsed)
    }

    override fun bindCardShadowShapeView(cardShadowShapeView : ViewGroup) {
        // The provider must be set before super enables clipToOutline, so the card is clipped with
        // these rounded bottom corners at the card_radius dimension.
        cardShadowShapeView.outlineProvider = RoundedBottomOutlineProvider(cardShadowShapeView.resources.getDimension(R.dimen.card_radius))
        super.bindCardShadowShapeView(cardShadowShapeView)
    }

    override fun getLayoutRes(): Int {
        return R.layout.diabetes_plan_closing_item
    }

    class ClosingItemViewHolder(itemView: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ) : ExpandableViewHolder(itemView, adapter) {
        val closingButton: View = itemView.findViewById(R.id.hideDetailsButton)
        val progressView: LinearLayout = itemView.findViewById(R.id.progressLayout)
        var cardShadowShapeView: ViewGroup = itemView.findViewById(R.id.cardShadowShapeView)
        val dotView: View = itemView.findViewById(R.id.itemDotView)
    }
}
