/*
 * A weight row that wraps a check-in with its formatted text, and exposes the check-in's numeric
 * value directly.
 */
package com.tellalio.android.argus.addmulticheckin.ui

import com.tellalio.android.argus.api.model.ICheckIn

class WeightItem(checkIn: ICheckIn, showIcon: Boolean = false, val formattedText: CharSequence?) :
    CheckInItem(CheckInItemViewType.WEIGHT_ITEM, checkIn, showIcon) {
    val value: Double
        get() = checkIn.value
}
