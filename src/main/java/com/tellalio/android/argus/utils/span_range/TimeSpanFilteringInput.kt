/*
 * Bundles a time range with the grouping mode and span type as one filter input; its two timestamp
 * getters read straight through to the range.
 */
package com.tellalio.android.argus.utils.span_range

import com.tellalio.android.argus.insights.CheckInsGroupingMode

/**
 * Used to unify time span filtering input
 */
data class TimeSpanFilteringInput(
    val spanRange: TimeSpanRange,
    val groupingMode: CheckInsGroupingMode,
    val spanType: SpanType
) {
    val fromTimestamp: Long?
        get() = spanRange.fromTimestamp

    val toTimestamp: Long?
        get() = spanRange.toTimestamp
}
