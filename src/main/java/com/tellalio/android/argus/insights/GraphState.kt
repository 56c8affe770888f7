package com.tellalio.android.argus.insights

/**
 * Insights shown as a graph.
 */
class GraphState(owner: GraphOrListStateOwner) : GraphOrListState(GraphOrListStateType.GRAPH, owner) {
    override fun init() {
        owner.switchToGraphView()
    }
}

/**
 * Insights shown as a list.
 */
class ListState(owner: GraphOrListStateOwner) : GraphOrListState(GraphOrListStateType.LIST, owner) {
    override fun init() {
        owner.switchToListView()
    }
}
