package com.tellalio.android.argus.fitnessbuddy.exercises.storage.json

import android.content.res.AssetManager
import com.google.gson.Gson
import java.io.IOException
import java.io.InputStreamReader

/**
 * Where the exercise catalogue JSON comes from.
 */
interface ExercisesJsonSource {

    /** Reads and parses the catalogue on each access. */
    @get:Throws(IOException::class)
    val json: ExercisesJson

    /**
     * Reads the catalogue bundled in the assets.
     */
    class Default(private val assets: AssetManager) : ExercisesJsonSource {

        override val json: ExercisesJson
            get() = InputStreamReader(assets.open(ASSET_NAME), Charsets.UTF_8).use {
                Gson().fromJson(it, ExercisesJson::class.java)
            } ?: throw IOException("Empty exercise catalogue: $ASSET_NAME")

        companion object {
            const val ASSET_NAME = "exercises.json"
        }
    }
}
