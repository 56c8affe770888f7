/*
 * Base for calendar items, holding the fields every item shares and the helpers built on them.
 */
package com.tellalio.android.argus.diabetesCalendar.model

import com.tellalio.android.argus.utils.datetime.DateUtils

abstract class BaseDiabetesDataItem(

        val id: String,

        val type: DiabetesDataItemType,

        val subType: DiabetesDataItemSubType = DiabetesDataItemSubType.NONE,

        var progress: Float?,

        val isCompleted: Boolean,

        var iconColor: Int?,

        val url: String?,

        val timestamp: Long?) {

    /**
     * A null timestamp stays null; otherwise DateUtils strips the time of day.
     */
    fun getTimestampWithoutTime(): Long? =
            timestamp?.let { DateUtils.resetTimeInDate(it) }


    /**
     * Progress 0.5 with isCompleted false gives false, and 1.2 gives true; null progress leaves
     * the result to isCompleted alone.
     */
    val isProgressComplete: Boolean
        get() = isCompleted ||progress != null && progress!! >= 1f

    /**
     * Equality checks only the exact runtime class and id, so a subclass instance never equals a
     * parent instance with the same id.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BaseDiabetesDataItem

        if (!(id == other.id)) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    fun isToday(): Boolean = timestamp?.let {
        DateUtils.isToday(it)
    } ?: false

}
