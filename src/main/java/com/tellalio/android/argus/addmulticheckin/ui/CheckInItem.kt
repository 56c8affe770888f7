package com.tellalio.android.argus.addmulticheckin.ui

import com.tellalio.android.argus.api.model.ICheckIn

/**
 * A row of a check-in list: which row layout shows it ([viewType]), the check-in it shows, and
 * whether the row shows the type icon. Tags are the check-in's unless a subclass has its own.
 */
abstract class CheckInItem(
    val viewType: CheckInItemViewType,
    val checkIn: ICheckIn,
    val showIcon: Boolean
) {
    open val tags: List<String>
        get() = checkIn.tags ?: emptyList()
}
