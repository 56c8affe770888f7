/*
 * Turns a SpanType into a new controller that uses its default grouping mode. The when has no else
 * branch, so the compiler requires every SpanType to be handled here.
 */
package com.tellalio.android.argus.utils.span_range

class TimeSpanRangeControllerFactory {

    companion object {
        @JvmStatic
        fun create(spanType: SpanType) : TimeSpanRangeController {
            return when (spanType) {
                SpanType.DAY -> DaySpanRangeController()
                SpanType.WEEK -> WeekSpanRangeController()
                SpanType.MONTH -> MonthSpanRangeController()
                SpanType.YEAR -> YearSpanRangeController()
            }
        }
    }

}
