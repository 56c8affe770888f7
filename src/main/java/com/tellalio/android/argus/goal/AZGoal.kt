package com.tellalio.android.argus.goal

import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import java.util.Date

data class AZGoal(
    var type: String? = null,
    var subtype: String? = null,
    var created: Date?,
    var targetType: AZGoalTargetType = AZGoalTargetType.UNDEFINED,
    var value: Double? = null,
    var valueType: String? = null
) {

    val simpleType: String
        get() = if (subtype != null) "$type-$subtype" else type ?: ""

    var activityDefinition: ActivityDefinition?
        get() = ActivityDefinitionsProvider.getInstance().getActivityForType(type, subtype)
        set(def) {
            type = def?.type
            subtype = def?.subtype
        }


    fun toHashMap(): Map<String, Any> {
        val res = LinkedHashMap<String, Any>()

        // Sleep report goals store their amount under "duration" and all others under "value",
        // giving keys such as "duration.sum.daily"; weekly goals end in "weekly", all others
        // (also those without a period) in "daily".
        val keyName: String = if (type == "sleepreport") {
            "duration"
        } else {
            "value"
        }

        val keyValue = "$keyName.sum." + if (targetType == AZGoalTargetType.WEEKLY) "weekly" else "daily"

        if (value != null) {
            res[keyValue] = value!!
        }

        if (created != null) {
            // Stored as epoch milliseconds.
            res["created"] = created!!.time
        }

        return res
    }

    /**
     * True only when value is exactly 1.0; a null value gives false.
     */
    fun booleanValue(): Boolean = value == MEDICINE_GOAL_VALUE

    companion object {

        val MEDICINE_GOAL_VALUE = 1.0
    }
}
