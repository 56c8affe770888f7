/*
 * A generic value row that wraps a check-in with an optional icon name, an icon colour int,
 * formatted text and a title for display.
 */
package com.tellalio.android.argus.addmulticheckin.ui

import com.tellalio.android.argus.api.model.ICheckIn

class ValueCheckInItem(
    checkIn: ICheckIn,
    showIcon: Boolean = false,
    val icon: String?,
    val iconColor: Int,
    val formattedText: String?,
    val title: String?
) :
    CheckInItem(CheckInItemViewType.VALUE_CHECKIN_ITEM, checkIn, showIcon)
