/*
 * Pairs a date with the check-ins grouped under it.
 */
package com.tellalio.android.argus.insights

import com.tellalio.android.argus.api.model.ICheckIn
import java.util.Date

data class ItemsByDate(val date: Date, val checkIns: Collection<ICheckIn>)
