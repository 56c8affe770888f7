/*
 * Declares an open subtype of BaseDiabetesDataItem that forwards every constructor argument
 * unchanged, with url defaulting to null.
 */
package com.tellalio.android.argus.diabetesCalendar.model

open class SubItem (
        id: String,
        type: DiabetesDataItemType,
        subType: DiabetesDataItemSubType,
        iconColor: Int?,
        isCompleted: Boolean,
        progress: Float?,
        url: String? = null,
        timestamp: Long
): BaseDiabetesDataItem(id, type, subType, progress, isCompleted, iconColor, url, timestamp)
