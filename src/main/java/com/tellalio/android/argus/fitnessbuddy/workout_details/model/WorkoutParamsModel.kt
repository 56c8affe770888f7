/*
 * Holds a workout's sets, reps and rest as nullable strings. Jackson fills them from the "sets",
 * "reps" and "rest" keys through the @JsonCreator constructor. The class is Parcelable so it can
 * pass between Android components, and writeToParcel and the parcel constructor must use the same
 * order: sets, reps, rest.
 */
package com.tellalio.android.argus.fitnessbuddy.workout_details.model

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.api.model.AbstractAPIObject
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

class WorkoutParamsModel : AbstractAPIObject {

    @field:JsonProperty("sets")
    var workoutSets: String?
    @field:JsonProperty("reps")
    var workoutReps: String?
    @field:JsonProperty("rest")
    var workoutRest: String?

    @JsonCreator
    constructor(
            @JsonProperty("sets") workoutSets: String?,
            @JsonProperty("reps") workoutReps: String?,
            @JsonProperty("rest") workoutRest: String?
    ) : super() {
        this.workoutSets = workoutSets
        this.workoutReps = workoutReps
        this.workoutRest = workoutRest
    }

    /**
     * The write order must match the read order in the protected parcel constructor, or the fields
     * come back swapped.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(workoutSets)
        parcel.writeString(workoutReps)
        parcel.writeString(workoutRest)
    }

    override fun describeContents() = 0

    /**
     * Android's Parcelable mechanism looks up a creator named CREATOR to rebuild instances from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<WorkoutParamsModel> {
        override fun createFromParcel(parcel: Parcel) = WorkoutParamsModel(parcel)

        /**
         * Returns an array of the requested size with every slot null, ready for the framework to
         * fill.
         */
        override fun newArray(size: Int) = arrayOfNulls<WorkoutParamsModel>(size)
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them.
     */
    protected constructor(parcel: Parcel) : super() {
        workoutSets = parcel.readString()
        workoutReps = parcel.readString()
        workoutRest = parcel.readString()
    }
}
