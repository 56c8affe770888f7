package com.tellalio.android.argus.diabetesCalendar.model

/**
 * The last line of an expanded goal: it carries the button that folds the goal again.
 */
class ClosingItem(
    id: String,
    type: DiabetesDataItemType,
    subType: DiabetesDataItemSubType,
    iconColor: Int?,
    isCompleted: Boolean,
    progress: Float?,
    timestamp: Long
) : SubItem(id, type, subType, iconColor, isCompleted, progress, timestamp = timestamp)
