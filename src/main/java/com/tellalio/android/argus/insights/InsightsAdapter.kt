/*
 * Shows insight items in a RecyclerView, using one row layout for all of them, binding title and
 * subtitle, and drawing tags on check-in rows. Clicks go to one of the three constructor
 * callbacks, chosen by the item's runtime type. loadItems swaps the list contents in place, then
 * notifies RecyclerView and also every DataSetObserver registered here, so outside listeners hear
 * about reloads without being RecyclerView observers.
 */
package com.tellalio.android.argus.insights

import android.database.DataSetObservable
import android.database.DataSetObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.CommonTags

class InsightsAdapter(
    private val items: MutableList<InsightListItem>,
    private val onItemClick: (InsightListItem) -> Unit,
    private val onCheckInItemClick: (CheckInInsightListItem) -> Unit,
    private val onGroupedCheckInItemClick: (GroupedCheckInInsightListItem) -> Unit,
) :
    RecyclerView.Adapter<InsightItemViewHolder>() {

    /**
     * Counts only CheckInInsightListItem entries, so grouped check-ins and other items are left
     * out and the result can be smaller than getItemCount.
     */
    fun getCheckInItemCount() = items.filterIsInstance<CheckInInsightListItem>().size

    /**
     * This is separate from RecyclerView's own observers, and only loadItems fires it.
     */
    private val dataSetObservable = DataSetObservable()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InsightItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val layoutResourceId = R.layout.insight_item
        val v: View = inflater.inflate(layoutResourceId, parent, false)
        val viewHolder = InsightItemViewHolder(v)
        viewHolder.itemView.setOnClickListener {
            // The position is read when the click happens, not captured at bind time, so a row
            // that moved after binding still resolves to its current item. NO_POSITION means the
            // holder is no longer tied to data, so the click is dropped.
            val position = viewHolder.adapterPosition
            if (position == RecyclerView.NO_POSITION) {
                return@setOnClickListener
            }
            val item = items[position]
            when (item) {
                is CheckInInsightListItem -> {
                    onCheckInItemClick(item)
                }
                is GroupedCheckInInsightListItem -> {
                    onGroupedCheckInItemClick(item)
                }
                else -> {
                    onItemClick(item)
                }
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: InsightItemViewHolder, position: Int) {
        val itemData = items[position]
        holder.title.text = itemData.title
        holder.subtitle.text = itemData.subtitle

        // Type 1 marks a check-in item
        if (itemData.type == 1) {
            CommonTags.displayTags(
                holder as MultiLineTagHolder,
                (itemData as CheckInInsightListItem).tags,
                itemData.checkIn.type
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun loadItems(items: Collection<InsightListItem>) {
        // The list given to the constructor is cleared and refilled, so anyone else holding that
        // list sees the new contents too.
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
        dataSetObservable.notifyChanged()
    }

    fun registerDataSetObserver(dataSetObserver: DataSetObserver) {
        dataSetObservable.registerObserver(dataSetObserver)
    }

    fun unregisterDataSetObserver(dataSetObserver: DataSetObserver) {
        dataSetObservable.unregisterObserver(dataSetObserver)
    }
}
