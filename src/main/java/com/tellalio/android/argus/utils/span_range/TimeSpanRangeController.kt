package com.tellalio.android.argus.utils.span_range

import com.tellalio.android.argus.insights.CheckInsGroupingMode

/**
 * Steps through consecutive time spans (days, weeks, months or years) and tells which span is
 * current, how check-ins in it are grouped and how it is printed.
 */
interface TimeSpanRangeController {
    val groupingMode: CheckInsGroupingMode
    val spanType: SpanType

    /** Moves to the span that holds the timestamp. */
    fun setCustomTimestamp(value: Long)

    /** Goes back to the current span when a custom timestamp was set. */
    fun resetCustomTimestamp()

    fun getSpanRange(): TimeSpanRange

    fun formatSpanRange(): CharSequence

    fun getMonth(): Int

    fun hasNextSpanRange(): Boolean

    fun hasPrevSpanRange(): Boolean

    /** True when it moved. */
    fun moveToNextSpanRange(): Boolean

    /** True when it moved. */
    fun moveToPrevSpanRange(): Boolean

    /** The current span with its grouping, as the filters take it. */
    fun createFilteringData(): TimeSpanFilteringInput =
        TimeSpanFilteringInput(getSpanRange(), groupingMode, spanType)
}
