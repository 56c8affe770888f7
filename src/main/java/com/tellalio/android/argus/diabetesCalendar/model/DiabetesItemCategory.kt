package com.tellalio.android.argus.diabetesCalendar.model

/**
 * One group of calendar rows of a day (its header first). The group is complete when each of its
 * goals and lessons is; headers and the setup row do not count.
 */
class DiabetesItemCategory(val items: List<DiabetesDataItem>) {

    val isProgressComplete: Boolean
        get() = items
            .filter { it.type == DiabetesDataItemType.GOAL || it.type == DiabetesDataItemType.LESSON }
            .all { it.isProgressComplete }

    override fun toString(): String = "DiabetesItemCategory(items=$items)"
}
