package com.tellalio.android.argus.insights

/**
 * Whether insights are shown as a graph or as a list.
 */
enum class GraphOrListStateType {
    GRAPH,
    LIST
}
