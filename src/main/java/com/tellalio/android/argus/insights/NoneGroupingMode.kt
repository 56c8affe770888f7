package com.tellalio.android.argus.insights

import com.tellalio.android.argus.api.model.ICheckIn
import java.util.Date

/**
 * No grouping: every check-in is its own group, labeled with its own time, in input order.
 */
class NoneGroupingMode : CheckInsGroupingMode(GroupingType.NONE) {
    override fun group(checkIns: Collection<ICheckIn>): List<ItemsByDate> {
        return checkIns.map { ItemsByDate(Date(it.timeStamp), listOf(it)) }
    }
}
