/*
 * Shows a category header row in the calendar list with only a title. It creates its own
 * HeaderItemViewHolder from the diabetes_plan_category_item layout, and after the base binding it
 * copies the data item's title into that holder's text view.
 */
package com.tellalio.android.argus.diabetesCalendar.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.tellalio.android.argus.R
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItem
import com.tellalio.android.argus.view.XMLTypefaceTextView

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder

class DiabetesCalendarHeaderItem (override val item: DiabetesDataItem):
    DiabetesCalendarBaseItem(DiabetesCalendarItemType.HEADER, item) {

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): HeaderItemViewHolder {
        return HeaderItemViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ExpandableViewHolder, position: Int, payloads: MutableList<Any>?) {
        super.bindViewHolder(adapter, holder, position, payloads)
        // The cast assumes the holder came from createViewHolder above; any other holder type
        // throws ClassCastException.
        val headerHolder = holder as HeaderItemViewHolder
        headerHolder.title.text = item.title
    }


    class HeaderItemViewHolder(itemView: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>):
        ExpandableViewHolder(itemView, adapter) {

        /**
         * Looked up once when the holder is created and reused on every rebind of a recycled view.
         */
        val title = itemView.findViewById(R.id.title) as XMLTypefaceTextView

    }

    override fun getLayoutRes(): Int {
        return R.layout.diabetes_plan_category_item
    }


}
