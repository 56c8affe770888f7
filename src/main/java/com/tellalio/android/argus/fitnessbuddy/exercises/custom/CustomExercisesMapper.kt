/*
 * Converts custom exercises between the model type used by the API and the database row type,
 * copying fields one at a time. The Default class holds the single-item conversions. The
 * interface's list methods apply those conversions to each element, so an implementation only has
 * to supply the two single-item methods. Going to the database, a missing params or version gets a
 * default; coming back, values are copied exactly as stored.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom

import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercises
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise

interface CustomExercisesMapper {

    class Default : CustomExercisesMapper {
        /**
         * Plain field copy with no defaults, so a row's params and version reach the model
         * unchanged.
         */
        override fun unmap(mappedExercise: CustomDBExercise): CustomExercise {
            val exercise = CustomExercise()
            exercise.id = mappedExercise.id
            exercise.primaryKey = mappedExercise.primaryKey
            exercise.name = mappedExercise.name
            exercise.description = mappedExercise.description
            exercise.imgUrl = mappedExercise.imgUrl
            exercise.params = mappedExercise.params
            exercise.remoteId = mappedExercise.remoteId
            exercise.type = mappedExercise.type
            exercise.timestamp = mappedExercise.timestamp
            exercise.remoteId = mappedExercise.remoteId
            exercise.version = mappedExercise.version
            exercise.imageTimestamp = mappedExercise.imageTimestamp
            exercise.isFavourite = mappedExercise.isFavourite
            return exercise
        }

        override fun map(customExercise: CustomExercise): CustomDBExercise {
            val exercise = CustomDBExercise()
            exercise.id = customExercise.id
            exercise.primaryKey = customExercise.primaryKey
            exercise.name = customExercise.name
            exercise.description = customExercise.description
            exercise.imgUrl = customExercise.imgUrl
            // A null params is stored as the string "1", so the row always has some params text.
            exercise.params = if(customExercise.params != null) customExercise.params!! else "1"
            exercise.remoteId = customExercise.remoteId
            exercise.type = customExercise.type
            exercise.timestamp = customExercise.timestamp
            exercise.remoteId = customExercise.remoteId
            // A null version is stored as 1; a model with version 5 keeps 5.
            exercise.version = if(customExercise.version != null) customExercise.version!! else 1
            exercise.imageTimestamp = customExercise.imageTimestamp
            exercise.isFavourite = customExercise.isFavourite
            return exercise
        }
    }

    fun map(customExercise: CustomExercise) : CustomDBExercise

    fun unmap(mappedExercise: CustomDBExercise) : CustomExercise

    /**
     * Converts the data list inside the API response wrapper; an empty data list gives an empty
     * result.
     */
    fun map(customExercises: CustomExercises) = customExercises.data.map { map(it) }

    fun unmap(mappedExercises: List<CustomDBExercise>) = mappedExercises.map { unmap(it) }
}
