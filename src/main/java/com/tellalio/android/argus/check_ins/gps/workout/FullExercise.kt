package com.tellalio.android.argus.check_ins.gps.workout

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonCreator
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.utils.ObjectMapperProvider

/**
 * An exercise read back from the "exercises" property of a workout check-in, with its series; it
 * behaves as the logged exercise it was stored from.
 */
class FullExercise private constructor(private val exercise: LoggedExercise) : LoggedExerciseAccess by exercise {

    /**
     * Reads the stored JSON object of an exercise.
     */
    @JsonCreator
    constructor(values: Map<String, Any?>) : this(
        ObjectMapperProvider.getSharedJsonInstance().convertValue(values, LoggedExercise::class.java)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = exercise.writeToParcel(dest, flags)

    override fun describeContents(): Int = exercise.describeContents()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FullExercise> = object : Parcelable.Creator<FullExercise> {
            override fun createFromParcel(source: Parcel): FullExercise = FullExercise(LoggedExercise(source))

            override fun newArray(size: Int): Array<FullExercise?> = arrayOfNulls(size)
        }
    }
}
