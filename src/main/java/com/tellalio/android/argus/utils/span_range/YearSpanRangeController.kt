/*
 * Keeps a one-year window that starts at midnight on the first of January. The window's position
 * is a single calendar that navigation shifts by whole years. buildSpan reads the range by
 * stepping the calendar forward a year and back again, so reading never moves the position. Going
 * back is always allowed, but going forward is refused while the current year contains the present
 * moment.
 */
package com.tellalio.android.argus.utils.span_range

import com.tellalio.android.argus.insights.ByMonthGroupingMode
import com.tellalio.android.argus.insights.CheckInsGroupingMode
import java.text.SimpleDateFormat
import java.util.Calendar.*
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

class YearSpanRangeController(
        override val groupingMode: CheckInsGroupingMode = ByMonthGroupingMode(),
        override val spanType: SpanType = SpanType.YEAR
) : TimeSpanRangeController {

    private val calendar = GregorianCalendar.getInstance()
    private val yearDateFormat = SimpleDateFormat("yyyy", Locale.getDefault())
    override fun getMonth() = calendar[MONTH]
    private var hasCustomTimestamp = false

    init {
        clearUpToFirstOfJanuary()
    }

    private fun buildSpan(): TimeSpanRange {
        val fromTimestamp = calendar.timeInMillis

        // Adding and then removing one year restores the start exactly, because it is always
        // January 1, so the calendar ends where it began.
        calendar.add(YEAR, 1)
        val toTimestamp = calendar.timeInMillis
        calendar.add(YEAR, -1)

        return TimeSpanRange(fromTimestamp, toTimestamp)
    }

    override fun moveToNextSpanRange(): Boolean {
        return if (hasNextSpanRange()) {
            calendar.add(YEAR, 1)
            true
        } else {
            false
        }
    }

    override fun hasNextSpanRange(): Boolean {
        val now = System.currentTimeMillis()
        val span = buildSpan()

        // True only when now lies outside the span. For example, when viewing 2023 with now in
        // 2024, toTimestamp (January 1, 2024) is <= now, so moving forward is allowed.
        return (span.fromTimestamp!! >= now || span.toTimestamp!! <= now)
    }

    override fun moveToPrevSpanRange(): Boolean {
        return if (hasPrevSpanRange()) {
            calendar.add(YEAR, -1)
            true
        } else {
            false
        }
    }

    override fun hasPrevSpanRange() = true

    override fun setCustomTimestamp(value: Long) {
        calendar.time = Date(value)
        // Snaps any timestamp to midnight on January 1 of its year, in the calendar's default time
        // zone.
        clearUpToFirstOfJanuary()
        hasCustomTimestamp = true
    }

    override fun resetCustomTimestamp() {
        // Without a custom timestamp this does nothing, so a year reached by navigation is kept.
        if (hasCustomTimestamp) {
            calendar.time = Date()
            clearUpToFirstOfJanuary()
            hasCustomTimestamp = false
        }
    }

    private fun clearUpToFirstOfJanuary() {
        calendar[HOUR_OF_DAY] = 0
        calendar[MINUTE] = 0
        calendar[SECOND] = 0
        calendar[MILLISECOND] = 0

        calendar[MONTH] = JANUARY
        calendar[DAY_OF_MONTH] = 1
    }

    override fun getSpanRange() = buildSpan()

    override fun formatSpanRange() = yearDateFormat.format(getSpanRange().fromTimestamp!!)
}
