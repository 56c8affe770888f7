package com.tellalio.android.argus.insights

/**
 * Labels the heart rate axis with whole beats per minute, leaving out the labels at the axis bounds
 * so the chart's edges stay clear.
 */
class YAxisHeartRateValueFormatter(private val minimum: Float, private val maximum: Float) : EmptyEntryValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return if (value <= minimum || value >= maximum) "" else value.toInt().toString()
    }
}
