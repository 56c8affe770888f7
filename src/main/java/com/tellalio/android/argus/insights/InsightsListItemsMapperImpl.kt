/*
 * Turns check-ins into insight list rows according to the grouping mode. The mode first groups the
 * items; then each group either flattens into one row per check-in, with a time and a formatted
 * value, or becomes one summary row per day or month, labelled with its date and measurement
 * count. The heart rate formatter and the Android context, used for string resources, are shared
 * by all calls.
 */
package com.tellalio.android.argus.insights

import android.content.Context
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.check_ins.CheckInsCursor
import com.tellalio.android.argus.check_ins.timeline.formatters.HeartRateFormatter
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.utils.span_range.SpanType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class InsightsListItemsMapperImpl(
        val context: Context = AppContextProvider.getContext()
) : InsightsListItemsMapper {
    private val formatter = HeartRateFormatter()

    override fun readAndMap(
            cursor: CheckInsCursor?,
            groupingMode: CheckInsGroupingMode,
            spanType: SpanType
    ): List<out InsightListItem> {
        // Delegates to the interface's default implementation with the same arguments.
        return super.readAndMap(cursor, groupingMode, spanType)
    }

    override fun map(
            items: Collection<ICheckIn>,
            groupingMode: CheckInsGroupingMode,
            spanType: SpanType
    ): List<InsightListItem> {
        val groups = groupingMode.group(items)
        return when (groupingMode.groupingType) {
            GroupingType.NONE -> {
                // Group boundaries are dropped here, so rows follow the order of the groups and
                // then of the check-ins within each.
                val ungroupedItems = groups.flatMap { it.checkIns }
                ungroupedItems.map {
                    val calculatedValue = it.getValue()
                    // Inside this lambda, context is the check-in's time zone and shadows the
                    // Context property.
                    val context = DateUtils.establishTimeZone(it)
                    // A fresh formatter is built per check-in, since each may carry its own time
                    // zone; for example, a stamp at 14:05 in that zone reads 2:05 PM in an English
                    // locale.
                    val timeFormatter = SimpleDateFormat("h:mm a", Locale.getDefault()).apply {
                        timeZone = context
                    }
                    val time = timeFormatter.format(Date(it.timeStamp))
                    val value = formatter.format(calculatedValue, null).toString()
                    val notes = it.notNullTags()
                    val mapped = CheckInInsightListItem(it, notes, value, time, spanType, Date(it.timeStamp))
                    mapped
                }
            }
            GroupingType.BY_DAY -> {
                groups.map { createGroupedItem(it.checkIns, it.date, spanType) }
            }
            GroupingType.BY_MONTH -> {
                groups.map { createGroupedItem(it.checkIns, it.date, spanType, shortMonthName = false) }
            }
        }
    }

    private fun createGroupedItem(
            checkIns: Collection<ICheckIn>,
            date: Date,
            spanType: SpanType,
            shortMonthName: Boolean = true
    ): InsightListItem {
        val monthFormat = SimpleDateFormat(if (shortMonthName) "MMM d" else "MMMM", Locale.getDefault())
        val measurementsCount = checkIns.size
        val measurementsFormat = context.getString(R.string.x_measurements, measurementsCount)
        return monthFormat.format(date).let {
            // Only a group of exactly one check-in keeps a reference to it, which also keeps
            // first() from ever running on an empty collection; larger groups become plain summary
            // rows.
            if (measurementsCount == 1) {
                GroupedCheckInInsightListItem(checkIns.first(), it, measurementsFormat, spanType, date)
            } else {
                InsightListItem(it, measurementsFormat, spanType, date)
            }
        }
    }
}
