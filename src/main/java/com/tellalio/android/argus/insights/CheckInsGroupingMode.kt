package com.tellalio.android.argus.insights

import com.tellalio.android.argus.api.model.ICheckIn

/**
 * How check-ins are grouped for the insights graph and list.
 */
enum class GroupingType {
    NONE,
    BY_DAY,
    BY_MONTH
}

/**
 * Splits check-ins into groups, each labeled with a date.
 */
abstract class CheckInsGroupingMode(val groupingType: GroupingType) {
    abstract fun group(checkIns: Collection<ICheckIn>): List<ItemsByDate>
}
