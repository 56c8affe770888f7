package com.tellalio.android.argus.utils.span_range

/** The length of one time span shown by the statistics screens. */
enum class SpanType {
    DAY,
    WEEK,
    MONTH,
    YEAR
}
