/*
 * A sub-entry with a title and a value measured against maxValue, handing its shared fields to
 * SubItem with a timestamp that must be non-null.
 */
package com.tellalio.android.argus.diabetesCalendar.model

class DetailsItem(
    id: String,
    type: DiabetesDataItemType,
    subType: DiabetesDataItemSubType,
    val title: String,
    val value: Double,
    val maxValue: Double,
    iconColor: Int?,
    isCompleted: Boolean,
    progress: Float?,
    timestamp: Long
) : SubItem(id, type, subType, iconColor, isCompleted, progress, timestamp = timestamp)
