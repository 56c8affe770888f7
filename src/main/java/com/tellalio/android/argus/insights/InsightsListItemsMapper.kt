/*
 * Declares how check-ins become list items, defaulting to no grouping and a yearly span.
 */
package com.tellalio.android.argus.insights

import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.check_ins.CheckInsCursor
import com.tellalio.android.argus.check_ins.readCheckIns
import com.tellalio.android.argus.utils.span_range.SpanType

interface InsightsListItemsMapper {
    fun map(
        items: Collection<ICheckIn>,
        groupingMode: CheckInsGroupingMode = NoneGroupingMode(),
        spanType: SpanType = SpanType.YEAR,
    ): List<InsightListItem>

    fun readAndMap(
        cursor: CheckInsCursor?,
        groupingMode: CheckInsGroupingMode = NoneGroupingMode(),
        spanType: SpanType = SpanType.YEAR,
    ): List<InsightListItem> {
        // A null cursor becomes an empty list, so map still runs and returns the mapping of no
        // check-ins.
        return map(cursor?.readCheckIns() ?: emptyList(), groupingMode, spanType)
    }
}
