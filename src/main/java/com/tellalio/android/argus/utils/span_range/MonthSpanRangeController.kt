/*
 * Keeps a calendar at midnight on the first day of a selected month and exposes that month as a
 * range from its start to the start of the next month. Navigation moves one calendar month at a
 * time. Moving forward stops while the selected month contains the present moment, and moving back
 * is always allowed. setCustomTimestamp snaps to the month containing the given time.
 * resetCustomTimestamp returns to the current month only after a custom timestamp was set.
 */
package com.tellalio.android.argus.utils.span_range

import com.tellalio.android.argus.insights.ByDayGroupingMode
import com.tellalio.android.argus.insights.CheckInsGroupingMode

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

class MonthSpanRangeController(
    override val groupingMode: CheckInsGroupingMode = ByDayGroupingMode(),
    override val spanType: SpanType = SpanType.MONTH,
) : TimeSpanRangeController {

    /**
     * After init, setCustomTimestamp or reset, this sits on day 1 at 00:00:00.000. Adding or
     * subtracting whole months keeps it on day 1.
     */
    private val calendar = GregorianCalendar.getInstance()
    private val monthDateFormat = SimpleDateFormat("MMMM, yyyy", Locale.getDefault())
    private var hasCustomTimestamp: Boolean = false

    init {
        clearUpToBeginningOfMonth()
    }

    private fun buildSpan() : TimeSpanRange {
        val startTimestamp = calendar.timeInMillis
        // Adding a calendar month covers months of 28 to 31 days. From the start of a 28-day
        // month, the end lands 28 days later at midnight. The month is subtracted again so that
        // reading the span leaves the position unchanged.
        calendar.add(Calendar.MONTH, 1)
        val endTimestamp = calendar.timeInMillis
        calendar.add(Calendar.MONTH, -1) // restore to original state

        return TimeSpanRange(
            startTimestamp, endTimestamp
        )
    }

    override fun moveToNextSpanRange(): Boolean {
        if (hasNextSpanRange()) {
            calendar.add(Calendar.MONTH, 1)
            return true
        }

        return false
    }

    /**
     * The comparisons are strict, so the instant a month begins is not treated as inside it. Past
     * and future months both report true.
     */
    override fun hasNextSpanRange(): Boolean {
        val currentTimestamp = System.currentTimeMillis()
        val currentSpanRange = buildSpan()

        // no next span while the current one contains the present moment
        return !(currentSpanRange.fromTimestamp!! < currentTimestamp
                && currentTimestamp < currentSpanRange.toTimestamp!!)
    }

    override fun moveToPrevSpanRange(): Boolean {
        if (hasPrevSpanRange()) {
            calendar.add(Calendar.MONTH, -1)
            return true
        }

        return false
    }
    /**
     * No lower bound exists, so previous months are always reachable.
     */
    override fun hasPrevSpanRange(): Boolean {
        return true
    }

    override fun setCustomTimestamp(value: Long) {
        calendar.time = Date(value)
        clearUpToBeginningOfMonth()
        hasCustomTimestamp = true
    }

    /**
     * Returns to the first day of the current month at midnight. If no custom timestamp is active,
     * it does nothing.
     */
    override fun resetCustomTimestamp() {
        if (hasCustomTimestamp) {
            calendar.time = Date() // current date
            clearUpToBeginningOfMonth()
            hasCustomTimestamp = false
        }
    }

    /**
     * The day of month is set together with the time fields, so the result is the first instant of
     * the month in the default time zone.
     */
    private fun clearUpToBeginningOfMonth() {
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        calendar[Calendar.DAY_OF_MONTH] = 1
    }

    override fun getSpanRange(): TimeSpanRange {
        return buildSpan()
    }

    override fun formatSpanRange(): CharSequence {
        // Shows only the start month in the "MMMM, yyyy" pattern of the default locale.
        return monthDateFormat.format(getSpanRange().fromTimestamp)
    }

    override fun getMonth(): Int = calendar.get(Calendar.MONTH)
}
