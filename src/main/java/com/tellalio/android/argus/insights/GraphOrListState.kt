/*
 * Base for the graph and list display modes of the insights screen. loadItems sends the same
 * check-ins and filtering input through two mappers: one produces graph items and the other
 * produces list items. Both results go to the owner, the graph items first. The create factory
 * picks the concrete subclass, and subclasses implement only init.
 */
package com.tellalio.android.argus.insights

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.utils.span_range.TimeSpanFilteringInput

abstract class GraphOrListState(
    val type: GraphOrListStateType,
    protected val owner: GraphOrListStateOwner
) {
    /**
     * Each state instance builds its own mapper instances.
     */
    private val insightsItemsMapper: InsightsListItemsMapper = InsightsListItemsMapperImpl()
    private val insightsGraphItemsMapper: InsightsGraphItemsMapper =
        InsightsGraphItemsMapperImpl()

    abstract fun init()

    /**
     * The graph is always loaded before the list, so the owner gets two callbacks in that order on
     * every call.
     */
    fun loadItems(checkIns: List<CheckIn>, filteringData: TimeSpanFilteringInput) {
        loadGraphItems(checkIns, filteringData)
        loadListItems(checkIns, filteringData)
    }

    private fun loadGraphItems(
        checkIns: List<CheckIn>,
        filteringData: TimeSpanFilteringInput
    ) {
        val groupingType = filteringData.groupingMode
        val spanType = filteringData.spanType
        val items = insightsGraphItemsMapper.map(
            checkIns,
            groupingType,
            spanType
        )
        // The filtering input is passed along with the graph items, whereas the list callback
        // receives the items alone.
        owner.loadGraphItems(items, filteringData)
    }

    private fun loadListItems(
        checkIns: List<CheckIn>,
        filteringData: TimeSpanFilteringInput
    ) {
        val groupingType = filteringData.groupingMode
        val spanType = filteringData.spanType
        val items = insightsItemsMapper.map(
            checkIns,
            groupingType,
            spanType
        )
        owner.loadListItems(items)
    }

    companion object {
        /**
         * The when covers every GraphOrListStateType value, so adding a new type will not compile
         * until it gets a branch here.
         */
        fun create(
            type: GraphOrListStateType,
            owner: GraphOrListStateOwner
        ): GraphOrListState {
            return when (type) {
                GraphOrListStateType.GRAPH -> GraphState(owner)
                GraphOrListStateType.LIST -> ListState(owner)
            }
        }

        private val LOG_TAG = GraphOrListState::class.java.getCanonicalName()
    }
}
