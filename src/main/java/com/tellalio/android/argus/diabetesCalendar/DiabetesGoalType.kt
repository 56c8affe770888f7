package com.tellalio.android.argus.diabetesCalendar

/**
 * A check-in type the diabetes plan follows as a goal, e.g. "glucose" or "heartrate"/"resting".
 */
class DiabetesGoalType(private val id: String, private val subtype: String? = null) {

    fun getId(): String = id

    fun getSubtype(): String? = subtype

    override fun equals(other: Any?): Boolean =
        other is DiabetesGoalType && other.id == id && other.subtype == subtype

    override fun hashCode(): Int = id.hashCode() * 31 + (subtype?.hashCode() ?: 0)

    override fun toString(): String = if (subtype != null) "$id-$subtype" else id
}
