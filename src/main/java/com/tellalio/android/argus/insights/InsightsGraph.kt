/*
 * Draws insight entries as a scatter plot on a CombinedChart, with an X axis spanning one day,
 * week, month or year and a fixed Y axis. Each loadItems call sorts the entries by X, hides their
 * value labels, rebuilds both axes from the span filter, then hands the data to the chart and
 * redraws. The axis setup is repeated on every load because the span can change between calls.
 * init only needs one call, to switch off the description and legend. A selection listener
 * attached through the property is forwarded straight to the chart.
 */
package com.tellalio.android.argus.insights

import android.content.Context
import android.content.res.Resources

import com.tellalio.android.argus.R
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.utils.span_range.SpanType
import com.tellalio.android.argus.utils.span_range.TimeSpanFilteringInput
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.EntryXComparator

import java.util.Collections

class InsightsGraph(private val chartView: CombinedChart) {

    val context: Context = chartView.context

    private val resources: Resources get() = context.resources

    private val theme: Resources.Theme get() = context.theme


    fun init() {
        disableChartDescriptionAndLegend()
    }

    private fun disableChartDescriptionAndLegend() {
        chartView.description.isEnabled = false
        chartView.legend.isEnabled = false
    }

    fun loadItems(items: List<InsightGraphItem>, filteringData: TimeSpanFilteringInput) {
        val combinedChartData = CombinedData()
        val scatterChartData = ScatterData()
        if (items.isNotEmpty()) {
            // The entries are copied before sorting, so the caller's list keeps its order.
            // MPAndroidChart expects the entries of a data set in ascending X order. With empty
            // input no data set is added, so the chart gets an empty ScatterData and draws no
            // points.
            val sortedItems = ArrayList<com.github.mikephil.charting.data.Entry>(items)
            Collections.sort(sortedItems, EntryXComparator())
            val set1 = ScatterDataSet(sortedItems, "")
            scatterChartData.addDataSet(set1)
        }

        // This must run after the data set is added, because ScatterData passes its text settings
        // only to the data sets it already holds.
        makeGraphEntryTextGone(scatterChartData, combinedChartData)
        setUpXAxis(filteringData)
        setUpYAxis()

        combinedChartData.setData(scatterChartData)
        chartView.data = combinedChartData
        // notifyDataSetChanged recomputes the chart's ranges from the new data, and invalidate
        // then schedules the redraw.
        chartView.notifyDataSetChanged()
        chartView.invalidate()

    }

    private fun makeGraphEntryTextGone(scatterChartData: ScatterData, combinedChartData: CombinedData) {
        // Value labels are hidden in three ways at once: a transparent color, drawing turned off
        // and a text size of zero.
        val transparentColor = resources.getColor(R.color.transparent, theme)
        combinedChartData.setValueTextColor(transparentColor)
        scatterChartData.setValueTextColor(transparentColor)
        combinedChartData.setDrawValues(false)
        scatterChartData.setDrawValues(false)
        scatterChartData.setValueTextSize(0f)
    }

    private fun setUpXAxis(filteringData: TimeSpanFilteringInput) {
        val xAxis = chartView.xAxis
        xAxis.setDrawAxisLine(false)
        xAxis.setDrawGridLines(false)
        xAxis.position = XAxis.XAxisPosition.BOTTOM

        val transparentColor = resources.getColor(R.color.transparent, theme)
        xAxis.axisLineColor = transparentColor
        xAxis.gridColor = transparentColor
        xAxis.textColor = resources.getColor(R.color.white, theme)

        xAxis.valueFormatter = createChartYAxisValueFormatter(filteringData)

        setUpMinMaxValues(xAxis, filteringData)
        setUpXAxisLabelCount(xAxis, filteringData)
    }

    private fun createChartYAxisValueFormatter(filteringData: TimeSpanFilteringInput): ValueFormatter {
        val spanType = filteringData.spanType
        // This is read before the when, so a null fromTimestamp throws through !! even for MONTH,
        // whose formatter does not take it.
        val fromDate = filteringData.fromTimestamp!!
        return when (spanType) {
            SpanType.DAY -> DayChartValueFormatter(fromDate)
            SpanType.WEEK -> WeekChartValueFormatter(fromDate)
            SpanType.MONTH -> MonthChartValueFormatter()
            SpanType.YEAR -> YearChartValueFormatter(fromDate)
            else -> throw IllegalStateException("Unexpected SpanType: $spanType")
        }
    }

    private fun setUpMinMaxValues(axis: XAxis, filteringData: TimeSpanFilteringInput) {
        // Earlier custom limits are cleared first because the same axis object is reused on every
        // load.
        axis.resetAxisMinimum()
        axis.resetAxisMaximum()
        var min = 1f
        var max: Float
        val spanType = filteringData.spanType
        // The X range depends on the span. DAY runs 0 to 24, WEEK 1 to 7, YEAR 0 to 11, and MONTH
        // runs from 1 to the day count of the start date's month, for example 1 to 30 for a 30-day
        // month. Points whose X falls outside these bounds are off the visible plot.
        when (spanType) {
            SpanType.DAY -> {
                min = 0f
                max = 24f
            }
            SpanType.WEEK -> {
                max = 7f
            }
            SpanType.MONTH -> {
                val fromDate = filteringData.fromTimestamp!!
                max = DateUtils.getMaxDaysInMonth(fromDate).toFloat()
            }
            SpanType.YEAR -> {
                min = 0f
                max = 11f
            }
            else -> throw IllegalStateException("Unexpected SpanType: $spanType")
        }
        axis.axisMinimum = min
        axis.axisMaximum = max
    }

    private fun setUpXAxisLabelCount(axis: XAxis, filteringData: TimeSpanFilteringInput) {
        val labelsCount = when (filteringData.spanType) {
            SpanType.DAY -> 5
            SpanType.WEEK -> 7
            SpanType.MONTH -> 10
            SpanType.YEAR -> 12
            else -> throw IllegalStateException("Unexpected value: " + filteringData.spanType)
        }
        // Forcing the count spaces the labels evenly from min to max. For DAY that gives 5 labels
        // over 0 to 24, a step of 24 / 4 = 6, so the labels are 0, 6, 12, 18 and 24. Granularity 1
        // makes one unit the smallest label step.
        axis.setLabelCount(labelsCount, true)
        axis.granularity = 1f
    }

    /**
     * Both Y axes get the same fixed range of 20 to 200, so they scale alike. The right axis is
     * fully hidden, and only the left axis shows labels and limit lines.
     */
    private fun setUpYAxis() {
        setUpRightYAxis()
        setUpLeftYAxis()
    }

    private fun setUpLeftYAxis() {
        val leftAxis = chartView.axisLeft

        val color = resources.getColor(R.color.transparent, theme)
        leftAxis.axisLineColor = color
        leftAxis.gridColor = color
        leftAxis.setDrawAxisLine(false)

        leftAxis.textColor = resources.getColor(R.color.insight_graph_text_color, theme)

        leftAxis.setDrawZeroLine(false)
        leftAxis.setDrawGridLines(false)

        val min = 20f
        leftAxis.axisMinimum = min

        val max = 200f
        leftAxis.axisMaximum = max

        leftAxis.valueFormatter =
            YAxisHeartRateValueFormatter(leftAxis.axisMinimum, leftAxis.axisMaximum)

        applyLimitLines(leftAxis)
    }

    private fun setUpRightYAxis() {
        val rightAxis = chartView.axisRight
        rightAxis.setDrawAxisLine(false)
        rightAxis.setDrawLabels(false)
        rightAxis.setDrawZeroLine(false)
        rightAxis.setDrawGridLines(false)

        val min = 20f
        rightAxis.axisMinimum = min

        val max = 200f
        rightAxis.axisMaximum = max

        val color = resources.getColor(R.color.transparent, theme)
        rightAxis.axisLineColor = color
        rightAxis.gridColor = color

        rightAxis.removeAllLimitLines()
    }

    private fun applyLimitLines(leftAxis: YAxis) {
        // Lines are cleared first because every loadItems call adds them again. Without this they
        // would pile up. Lines are drawn from 40 to 120 in steps of 20.
        leftAxis.removeAllLimitLines()
        leftAxis.addLimitLine(createYAxisLimitLine(40))
        leftAxis.addLimitLine(createYAxisLimitLine(60))
        leftAxis.addLimitLine(createYAxisLimitLine(80))
        leftAxis.addLimitLine(createYAxisLimitLine(100))
        leftAxis.addLimitLine(createYAxisLimitLine(120))
        if ("CM" == "GB") {
            leftAxis.addLimitLine(createYAxisLimitLine(140))
            leftAxis.addLimitLine(createYAxisLimitLine(160))
            leftAxis.addLimitLine(createYAxisLimitLine(180))
        }
    }

    private fun createYAxisLimitLine(labelY: Int): LimitLine {
        val limitLine = LimitLine(labelY.toFloat())
        // Only the color is set, so the line carries no label text.
        limitLine.lineColor = resources.getColor(R.color.insights_dark, theme)
        return limitLine
    }

    /**
     * The value is passed straight through, so setting null also clears the chart's listener.
     */
    var onChartValueSelectedListener: OnChartValueSelectedListener? = null
        set(value) {
            field = value
            chartView.setOnChartValueSelectedListener(value)
        }
}
