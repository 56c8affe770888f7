package com.tellalio.android.argus.diabetesCalendar.adapter

import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

/**
 * The list of the diabetes plan calendar's day: headers, goals (medicine goals unfold into one
 * line per medicine), lessons and the goal-setup row.
 */
class DiabetesCalendarAdapter : FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>(null, null, true) {

    /** Shows the given rows instead of the current ones (expanded goals fold again). */
    @Suppress("UNCHECKED_CAST")
    fun loadData(items: List<DiabetesCalendarBaseItem>) {
        updateDataSet(items.toList() as List<IFlexible<RecyclerView.ViewHolder>>)
    }
}
