/*
 * A calendar item with a category, a title, an optional subtitle and icon, and an enabled flag,
 * built on BaseDiabetesDataItem.
 */
package com.tellalio.android.argus.diabetesCalendar.model

open class DiabetesDataItem(
        id: String,
        type: DiabetesDataItemType,
        subType: DiabetesDataItemSubType,

        var category: DiabetesDataItemCategory,
        var title: String,
        var subTitle: String?,
        var icon: String?,
        iconColor: Int?,
        progress: Float?,
        isCompleted: Boolean = false,
        url: String?,

        timestamp: Long?,
        val enabled: Boolean) :
        BaseDiabetesDataItem(id, type, subType, progress, isCompleted, iconColor, url, timestamp) {

    override fun toString(): String {
        // Only the title, subtitle and progress are shown, so items with different ids can look
        // alike.
        return "DiabetesDataItem(title='$title', subTitle='$subTitle', progress='$progress')"
    }

    companion object {
        /**
         * Returns a new list in the original order, which is empty when no item matches.
         */
        fun List<DiabetesDataItem>.getByCategory(category: DiabetesDataItemCategory) =
                filter { it.category == category }
    }
}
