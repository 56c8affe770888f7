/*
 * A calendar item that carries a list of sub-items and requires a timestamp. Its arguments are
 * passed on by position to DiabetesDataItem, and since equality still compares only id, subItems
 * play no part in it.
 */
package com.tellalio.android.argus.diabetesCalendar.model

class ExpandableDiabetesDataItem(
        id: String,
        type: DiabetesDataItemType,
        subType: DiabetesDataItemSubType,
        category: DiabetesDataItemCategory,
        title: String,
        subTitle: String?,
        icon: String?,
        iconColor: Int?,
        progress: Float?,
        isCompleted: Boolean = false,
        timestamp: Long,
        url: String?,
        enabled: Boolean,
        val subItems: List<SubItem>) :
        DiabetesDataItem(id, type, subType, category, title, subTitle, icon, iconColor, progress, isCompleted, url, timestamp, enabled)
