package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.raizlabs.android.dbflow.converter.TypeConverter

/**
 * Converts the string flags of the exercise JSON ("1"/"0", "true"/"false", "yes"/"no") to
 * booleans and back to "1"/"0".
 */
class BooleanValueConverter : TypeConverter<String, Boolean>() {

    override fun getDBValue(model: Boolean?): String? = model?.let { if (it) "1" else "0" }

    override fun getModelValue(data: String?): Boolean = convertDBStringToBoolean(data)

    /**
     * Null, empty and unknown strings count as false.
     */
    fun convertDBStringToBoolean(value: String?): Boolean {
        return when (value?.trim()?.lowercase()) {
            "1", "true", "yes", "y" -> true
            else -> false
        }
    }
}
