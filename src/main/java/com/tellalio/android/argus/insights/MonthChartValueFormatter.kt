package com.tellalio.android.argus.insights

/**
 * Labels the x axis of a month by the day of the month (1 to 31).
 */
class MonthChartValueFormatter : EmptyEntryValueFormatter() {
    override fun getFormattedValue(value: Float): String = value.toInt().toString()
}
