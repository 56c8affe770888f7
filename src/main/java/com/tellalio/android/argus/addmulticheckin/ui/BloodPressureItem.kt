/*
 * A blood-pressure row that wraps a check-in together with its preformatted display text; showIcon
 * defaults to false.
 */
package com.tellalio.android.argus.addmulticheckin.ui

import com.tellalio.android.argus.api.model.ICheckIn

class BloodPressureItem(checkIn: ICheckIn, showIcon: Boolean = false, val formattedText: String?) : CheckInItem(CheckInItemViewType.BLOOD_PRESSURE_ITEM, checkIn, showIcon)
