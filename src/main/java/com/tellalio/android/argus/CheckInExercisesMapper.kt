package com.tellalio.android.argus

import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.utils.ObjectMapperProvider
import com.tellalio.android.argus.utils.UnitsConversionUtils

/**
 * Turns the exercises logged during a workout into the "exercises" property of its check-in: one
 * JSON object per exercise (with its series), weights in kilograms whatever units were logged.
 */
interface CheckInExercisesMapper {

    fun onConvertToCheckinFormat(exercises: List<LoggedExerciseAccess>, unitsType: UnitsType): List<Map<String, Any?>>

    class Default : CheckInExercisesMapper {
        override fun onConvertToCheckinFormat(exercises: List<LoggedExerciseAccess>, unitsType: UnitsType): List<Map<String, Any?>> {
            val mapper = ObjectMapperProvider.getSharedJsonInstance()
            return exercises.map { exercise ->
                @Suppress("UNCHECKED_CAST")
                val values = mapper.convertValue(exercise, Map::class.java) as Map<String, Any?>
                if (unitsType == UnitsType.IMPERIAL) poundsToKilograms(values) else values
            }
        }

        /** A copy of the values with every "weight" (here and in nested series) in kilograms. */
        @Suppress("UNCHECKED_CAST")
        private fun poundsToKilograms(values: Map<String, Any?>): Map<String, Any?> =
            values.mapValues { (key, value) ->
                when {
                    key == WEIGHT && value is Number -> UnitsConversionUtils.poundsToKilograms(value.toDouble())
                    value is Map<*, *> -> poundsToKilograms(value as Map<String, Any?>)
                    value is List<*> -> value.map { item ->
                        if (item is Map<*, *>) poundsToKilograms(item as Map<String, Any?>) else item
                    }
                    else -> value
                }
            }

        private companion object {
            const val WEIGHT = "weight"
        }
    }
}
