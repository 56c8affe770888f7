/*
 * Turns a chart axis value into an hour-of-day label on the date given by timestamp.
 */
package com.tellalio.android.argus.insights

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DayChartValueFormatter(val timestamp: Long) : EmptyEntryValueFormatter() {

    private val hourFormat = SimpleDateFormat("h a", Locale.getDefault())

    /**
     * Created on first use and then reused, so each call changes only the hour of this shared
     * calendar.
     */
    private val calendar by lazy { Calendar.getInstance().apply { time = Date(timestamp) } }

    override fun getFormattedValue(value: Float): String {
        // The fraction is dropped. For example, 13.7 becomes hour 13, which formats as "1 PM" in
        // an English locale.
        calendar[Calendar.HOUR_OF_DAY] = value.toInt()
        return hourFormat.format(calendar.time)
    }
}
