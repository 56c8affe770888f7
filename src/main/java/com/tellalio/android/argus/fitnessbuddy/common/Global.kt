/*
 * Loads the bundled exercise database from the app's assets and uses Jackson to parse its JSON
 * array into WorkoutDetailsDataModelJson objects.
 */
package com.tellalio.android.argus.fitnessbuddy.common

import android.content.Context
import android.util.Log

import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModelJson
import com.fasterxml.jackson.databind.ObjectMapper

import java.io.IOException
import java.io.InputStream

object Global {

    /**
     * Requires a non-null context. An IOException while opening or parsing is logged and leaves
     * the result null, so callers must handle null.
     */
    fun readExerciseData(context: Context?): Array<WorkoutDetailsDataModelJson>? {
        val assetManager = context!!.assets
        var exercisesJSONData: Array<WorkoutDetailsDataModelJson>? = null
        try {
            val jsonMapper = ObjectMapper()
            val input: InputStream = assetManager.open("AZWorkoutDatabase.json")
            exercisesJSONData = jsonMapper.readValue(input, Array<WorkoutDetailsDataModelJson>::class.java)
        } catch (e: IOException) {
            Log.e("LOG_TAG", "IOException while reading values from AZWorkoutDatabase.json ", e)
        }
        return exercisesJSONData
    }
}
