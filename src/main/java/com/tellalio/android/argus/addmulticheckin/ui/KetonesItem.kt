/*
 * A ketones row that wraps a check-in with its preformatted text; showIcon defaults to false.
 */
package com.tellalio.android.argus.addmulticheckin.ui

import com.tellalio.android.argus.api.model.ICheckIn

class KetonesItem(checkIn: ICheckIn, showIcon: Boolean = false, val formattedText: String?) :
    CheckInItem(CheckInItemViewType.KETONES_ITEM, checkIn, showIcon) {
}
