/*
 * Turns check-ins into scatter entries for the insights graph. The grouping mode sorts them into
 * buckets, and each bucket's date becomes an X position for the chosen span. Every check-in in a
 * bucket then becomes one point placed at its value.
 */
package com.tellalio.android.argus.insights

import android.content.Context

import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.utils.span_range.SpanType

import java.util.Date

class InsightsGraphItemsMapperImpl(val context: Context = AppContextProvider.getContext()) :
    InsightsGraphItemsMapper {

    override fun map(
        items: Collection<ICheckIn>,
        groupingMode: CheckInsGroupingMode,
        spanType: SpanType,
    ): List<InsightGraphItem> {
        // One drawable instance is shared by every entry, and !! throws if the resource cannot be
        // loaded.
        val icon = ContextCompat.getDrawable(context, R.drawable.chart_dot)!!
        return groupingMode.group(items)
            .flatMap { spanWiseItem ->
                val x = createXValueForSpanType(spanType, spanWiseItem.date)
                val checkIns = spanWiseItem.checkIns

                checkIns.map {
                    InsightGraphItem(x, it.value.toFloat(), icon, it)
                }
            }
    }

    private fun createXValueForSpanType(spanType: SpanType, date: Date): Float {
        // The when has no else branch, so these four cases must cover every SpanType. All
        // check-ins in one group share this X value.
        return when (spanType) {
            SpanType.DAY -> DateUtils.getHourOfADay(date)
            SpanType.WEEK -> DateUtils.getWeekDay(date)
            SpanType.MONTH -> DateUtils.getMonthDay(date)
            SpanType.YEAR -> DateUtils.getMonth(date)
        }.toFloat()
    }
}
