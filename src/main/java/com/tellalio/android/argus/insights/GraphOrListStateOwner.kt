package com.tellalio.android.argus.insights

import com.tellalio.android.argus.utils.span_range.TimeSpanFilteringInput

/**
 * The screen a [GraphOrListState] shows its items on.
 */
interface GraphOrListStateOwner {
    fun switchToGraphView()

    fun switchToListView()

    fun loadListItems(items: List<InsightListItem>)

    fun loadGraphItems(items: List<InsightGraphItem>, filteringData: TimeSpanFilteringInput)
}

/**
 * Told when the screen switches between graph and list.
 */
interface GraphOrListStateChangedListener {
    fun onGraphOrListStateChanged(state: GraphOrListState)
}
