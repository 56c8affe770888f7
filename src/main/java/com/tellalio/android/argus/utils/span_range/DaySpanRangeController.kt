/*
 * Holds a calendar fixed at midnight of one selected day and exposes that day as a range from its
 * midnight to the next midnight. The range is rebuilt from the calendar on every call. Navigation
 * moves one day at a time. Moving forward is refused while the selected day contains the present
 * moment, and moving back is never refused. setCustomTimestamp jumps to the day of a given time.
 * resetCustomTimestamp returns to today, with the remembered month applied, but only after a
 * custom timestamp was set.
 */
package com.tellalio.android.argus.utils.span_range

import com.tellalio.android.argus.insights.CheckInsGroupingMode
import com.tellalio.android.argus.insights.NoneGroupingMode

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

class DaySpanRangeController(
    override val groupingMode: CheckInsGroupingMode = NoneGroupingMode(),
    override val spanType: SpanType = SpanType.DAY,
) : TimeSpanRangeController {

    /**
     * This calendar is the only record of the selected day, and every span is derived from it.
     * Every method that sets or changes its time also sets the time fields to 00:00:00.000.
     */
    private val calendar: Calendar = GregorianCalendar.getInstance()
    /**
     * Starts as the current month and follows setMonth and forward moves, so that
     * resetCustomTimestamp can put today's date back into this month.
     */
    private var customMonth: Int = GregorianCalendar.getInstance().get(Calendar.MONTH)

    private val dateFormat = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
    /**
     * True only between setCustomTimestamp and the next resetCustomTimestamp, so reset does
     * nothing unless a custom timestamp is active.
     */
    private var hasCustomTimestamp: Boolean = false

    init {
        clearUpToBeginningOfTheDay()
    }

    override fun setCustomTimestamp(value: Long) {
        calendar.time = Date(value)
        clearUpToBeginningOfTheDay()
        hasCustomTimestamp = true
    }

    override fun resetCustomTimestamp() {
        if (hasCustomTimestamp) {
            calendar.time = Date() // current date
            clearUpToBeginningOfTheDay()

            // This changes only the month of today's date. For example, today's day 14 with
            // customMonth 0 gives day 14 of January at midnight.
            setMonth(customMonth)
            hasCustomTimestamp = false
        }
    }

    private fun clearUpToBeginningOfTheDay() {
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
    }

    private fun buildSpan() : TimeSpanRange {
        val startTimestamp = calendar.timeInMillis
        // Adding a calendar day, not 86,400,000 ms, keeps the end at the next midnight on 23- or
        // 25-hour daylight-saving days. The day is subtracted again because getSpanRange and
        // hasNextSpanRange read the position and must not move it.
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        val endTimestamp = calendar.timeInMillis
        calendar.add(Calendar.DAY_OF_YEAR, -1) // restore to original state

        return TimeSpanRange(
            startTimestamp, endTimestamp
        )
    }

    override fun moveToNextSpanRange(): Boolean {
        if (hasNextSpanRange()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            // Keeps customMonth in step with forward moves, so a later reset returns to the month
            // reached here.
            customMonth = calendar.get(Calendar.MONTH)
            return true
        }

        return false
    }

    /**
     * Both comparisons are strict, so a day starting exactly now does not count as containing it.
     * Days wholly in the past or the future both report true.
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
            calendar.add(Calendar.DAY_OF_YEAR, -1)
            return true
        }

        return false
    }

    /**
     * There is no lower bound, so moving back always succeeds.
     */
    override fun hasPrevSpanRange(): Boolean {
        return true
    }

    override fun getSpanRange(): TimeSpanRange {
        return buildSpan()
    }

    override fun formatSpanRange(): CharSequence {
        // Only the start of the span is shown, in the "MMM dd, yyyy" pattern of the default
        // locale.
        return dateFormat.format(getSpanRange().fromTimestamp)
    }

    override fun getMonth(): Int = calendar.get(Calendar.MONTH)

    /**
     * Calendar.set keeps the day of month and the time, and records the month for
     * resetCustomTimestamp.
     */
    fun setMonth(month: Int) {
        calendar.set(Calendar.MONTH, month)
        customMonth = month
    }
}
