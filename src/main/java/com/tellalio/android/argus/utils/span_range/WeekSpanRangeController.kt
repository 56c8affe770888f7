/*
 * Keeps a calendar at midnight on the locale's first day of the week and exposes that week as a
 * range from its start to the last millisecond of its seventh day. Navigation moves one week at a
 * time. Moving forward stops while the current week contains now, and moving back is never
 * refused. customMonth remembers the month reached by setMonth or by moving forward, so that
 * resetCustomTimestamp can put today into that month before snapping to the week start. The label
 * combines the start date, the end date and the start year.
 */
package com.tellalio.android.argus.utils.span_range

import com.tellalio.android.argus.insights.ByDayGroupingMode
import com.tellalio.android.argus.insights.CheckInsGroupingMode

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

class WeekSpanRangeController(
    override val groupingMode: CheckInsGroupingMode = ByDayGroupingMode(),
    override val spanType: SpanType = SpanType.WEEK,
) : TimeSpanRangeController {

    /**
     * Holds the selected position. The methods that set it snap it to the first day of a week at
     * 00:00:00.000.
     */
    private val calendar = GregorianCalendar.getInstance()
    private val monthDateFormat = SimpleDateFormat("MMMM dd", Locale.getDefault())
    private val yearDateFormat = SimpleDateFormat("yyyy", Locale.getDefault())
    /**
     * Starts as the current month and is reapplied to today's date by resetCustomTimestamp.
     */
    private var customMonth: Int = GregorianCalendar.getInstance().get(Calendar.MONTH)
    private var hasCustomTimestamp: Boolean = false

    init {
        clearUpToFirstDayOfTheWeek()
    }

    private fun buildSpan() : TimeSpanRange {
        // A clone is used so that reading the span never moves the stored position. Setting
        // DAY_OF_WEEK again on the clone also covers a calendar that setMonth has left in the
        // middle of a week.
        val calendarClone = calendar.clone() as Calendar
        calendarClone[Calendar.DAY_OF_WEEK] = calendar.firstDayOfWeek
        val startTimestamp = calendarClone.timeInMillis
        // The end is the last millisecond of the seventh day, so the span covers all seven days.
        calendarClone.add(Calendar.DAY_OF_WEEK, 7)
        // The end is inclusive here. The day and month controllers instead end at the start of the
        // next span.
        calendarClone.add(Calendar.MILLISECOND, -1)
        val endTimestamp = calendarClone.timeInMillis

        return TimeSpanRange(
            startTimestamp, endTimestamp
        )
    }

    override fun moveToNextSpanRange(): Boolean {
        if (hasNextSpanRange()) {
            // WEEK_OF_YEAR arithmetic carries across year boundaries.
            calendar.add(Calendar.WEEK_OF_YEAR, 1)
            customMonth = calendar.get(Calendar.MONTH)
            return true
        }

        return false
    }

    /**
     * The comparisons are strict, so the first and last milliseconds of the week do not count as
     * containing now.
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
            calendar.add(Calendar.WEEK_OF_YEAR, -1)
            return true
        }

        return false
    }

    override fun hasPrevSpanRange(): Boolean {
        return true
    }

    override fun setCustomTimestamp(value: Long) {
        calendar.time = Date(value)
        clearUpToFirstDayOfTheWeek()
        hasCustomTimestamp = true
    }

    override fun resetCustomTimestamp() {
        if (hasCustomTimestamp) {
            calendar.time = Date() // current date

            // The month is applied before snapping to the week start. The snap can then land in
            // the previous month when the week began there.
            setMonth(customMonth)
            clearUpToFirstDayOfTheWeek()
            hasCustomTimestamp = false
        }
    }

    private fun clearUpToFirstDayOfTheWeek() {
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        // firstDayOfWeek comes from the calendar's default locale, for example Sunday or Monday,
        // so the week start differs between locales.
        calendar[Calendar.DAY_OF_WEEK] = calendar.firstDayOfWeek
    }

    override fun getSpanRange(): TimeSpanRange {
        return buildSpan()
    }

    override fun formatSpanRange(): CharSequence {
        // Both dates use "MMMM dd". The year is taken from the start only, so a week that crosses
        // into a new year shows the earlier year.
        return "${monthDateFormat.format(getSpanRange().fromTimestamp)} - ${monthDateFormat.format(getSpanRange().toTimestamp)}, ${yearDateFormat.format(getSpanRange().fromTimestamp)}"
    }

    override fun getMonth(): Int = calendar.get(Calendar.MONTH)

    /**
     * Changes only the month field, keeping the day and the time, and records the month for
     * resetCustomTimestamp. buildSpan snaps the result back to a week start.
     */
    fun setMonth(month: Int) {
        calendar.set(Calendar.MONTH, month)
        customMonth = month
    }
}
