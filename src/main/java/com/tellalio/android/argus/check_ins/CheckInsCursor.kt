/*
 * Copies every readable row of a CheckInsCursor into new CheckIn objects and closes the cursor
 * even if reading throws.
 */
package com.tellalio.android.argus.check_ins

import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import java.util.LinkedList

fun CheckInsCursor.readCheckIns(): LinkedList<CheckIn> {
    val checkIns = LinkedList<CheckIn>()
    try {
        for (i in 0 until count) {
            // Rows that come back null are skipped, so the result can be shorter than count.
            getObjectAtPosition(i)?.let {
                checkIns.add(CheckIn(it.primaryValues, it.secondaryValues))
            }
        }
    } finally {
        if (!isClosed) {
            close()
        }
    }
    return checkIns
}
