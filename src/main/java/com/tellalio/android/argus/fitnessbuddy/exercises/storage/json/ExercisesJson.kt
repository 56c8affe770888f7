package com.tellalio.android.argus.fitnessbuddy.exercises.storage.json

import com.google.gson.annotations.SerializedName

/**
 * The bundled exercise catalogue: the key/value tables of muscles, equipment and body part
 * categories, and the exercises that refer to their values.
 */
class ExercisesJson(
    @SerializedName("muscles") val muscles: LinkedHashMap<String, String> = LinkedHashMap(),
    @SerializedName("equipment") val equipment: LinkedHashMap<String, String> = LinkedHashMap(),
    @SerializedName("categories") val categories: LinkedHashMap<String, String> = LinkedHashMap(),
    @SerializedName("exercises") val exercises: List<ExerciseJson> = emptyList()
)
