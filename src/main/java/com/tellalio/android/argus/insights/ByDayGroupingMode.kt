/*
 * Groups check-ins into buckets keyed by the local calendar day of their timestamp. Each bucket
 * becomes one ItemsByDate.
 */
package com.tellalio.android.argus.insights

import com.tellalio.android.argus.api.model.ICheckIn
import java.util.Calendar
import java.util.Date

class ByDayGroupingMode : CheckInsGroupingMode(GroupingType.BY_DAY) {

    override fun group(checkIns: Collection<ICheckIn>): List<ItemsByDate> {
        val mappedData = mutableMapOf<Date, MutableList<ICheckIn>>()

        for (checkIn in checkIns) {
            // Truncates the timestamp to midnight in the device's default time zone. For example,
            // 10:42:07.500 and 23:59 on the same day share one key.
            val calendar = Calendar.getInstance().apply {
                time = Date(checkIn.timeStamp)
                set(Calendar.MILLISECOND, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.HOUR_OF_DAY, 0)
            }

            val key = calendar.time
            val list = mappedData.getOrPut(key) { mutableListOf() }
            list.add(checkIn)
        }
        // Groups appear in order of each day's first check-in, because mutableMapOf keeps
        // insertion order. They are not sorted by date.
        return mappedData.map { ItemsByDate(it.key, it.value) }.toList()
    }
}
