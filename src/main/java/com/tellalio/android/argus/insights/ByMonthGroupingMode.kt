/*
 * Groups check-ins into buckets keyed by the first day of their local calendar month. This uses
 * the same map-and-bucket flow as the by-day mode.
 */
package com.tellalio.android.argus.insights

import com.tellalio.android.argus.api.model.ICheckIn
import java.util.Calendar
import java.util.Date

class ByMonthGroupingMode : CheckInsGroupingMode(GroupingType.BY_MONTH) {
    override fun group(checkIns: Collection<ICheckIn>): List<ItemsByDate> {
        val mappedData = mutableMapOf<Date, MutableList<ICheckIn>>()

        for (checkIn in checkIns) {
            // Zeroes the time fields and sets the day of month to 1. For example, 15 March at
            // 14:30 becomes 1 March at 00:00, so every March check-in shares one key.
            val calendar = Calendar.getInstance().apply {
                time = Date(checkIn.timeStamp)
                set(Calendar.MILLISECOND, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.DATE, 1)
            }

            val key = calendar.time
            val list = mappedData.getOrPut(key) { mutableListOf() }
            list.add(checkIn)
        }
        // Buckets keep the order in which each month was first seen, not date order.
        return mappedData.map { ItemsByDate(it.key, it.value) }.toList()
    }
}
