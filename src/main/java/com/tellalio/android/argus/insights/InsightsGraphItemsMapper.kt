package com.tellalio.android.argus.insights

import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.utils.span_range.SpanType

/**
 * Turns check-ins into the points of the insights graph.
 */
interface InsightsGraphItemsMapper {
    fun map(
        items: Collection<ICheckIn>,
        groupingMode: CheckInsGroupingMode,
        spanType: SpanType,
    ): List<InsightGraphItem>
}
