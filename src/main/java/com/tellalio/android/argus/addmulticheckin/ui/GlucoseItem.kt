/*
 * A glucose row that wraps a check-in with formatted text and an icon string, and reads its value
 * and subtype from the check-in.
 */
package com.tellalio.android.argus.addmulticheckin.ui

import com.tellalio.android.argus.api.model.ICheckIn

class GlucoseItem(checkIn: ICheckIn, showIcon: Boolean = false, val formattedText: CharSequence?, val icon: String) : CheckInItem(CheckInItemViewType.GLUCOSE_ITEM, checkIn, showIcon) {
    /**
     * Read from the check-in on every access, so it is never a stored copy.
     */
    val value: Double
        get() = checkIn.value

    val subtype: String
        get() = checkIn.subtype
}
