/*
 * Holds one exercise log entry as the server sends it, with every field filled by Jackson through
 * the annotated constructor or rebuilt from a Parcel. ExerciseListModel groups these entries by
 * exercise and parses their params and values into series. writeToParcel and the Parcel
 * constructor walk the fields in one fixed order, with remoteId both first and seventh. A change
 * to either one must be matched in the other.
 */
package com.tellalio.android.argus.model

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.api.model.AbstractAPIObject
import com.tellalio.android.argus.utils.ParcelHelper
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Logged exercises from the server.
 *
 * Doesn't contain the same fields as
 * [LoggedExercise][com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise],
 * it has fields which the server returns which we don't care about.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class WorkoutLogModel : AbstractAPIObject {

    /**
     * Pipe-separated parameter codes; ExerciseListModel.parseSeries splits them together with
     * values, for example "1|2" for weight then reps.
     */
    @field:JsonProperty("exercise_params")
    var params = ""
    @field:JsonProperty("exercise_name")
    var name = ""
    @field:JsonProperty("type")
    var type = ""
    /**
     * Used instead of exerciseId as the grouping key when exerciseType equals "Custom", ignoring
     * case.
     */
    @field:JsonProperty("custom_exercise_uuid")
    var exercise_uuid = ""
    /**
     * Grouping key for non-custom exercises and the id given to the built LoggedExercise; both
     * constructors replace the "0" default.
     */
    @field:JsonProperty("exercise_id")
    var exerciseId = "0"
    @field:JsonProperty("remoteid")
    var remoteId: String?
    @field:JsonProperty("values")
    var values = ""
    @field:JsonProperty("user_id")
    var userId: Int?
    @field:JsonProperty("workout_log_uuid")
    var workoutLogUUID: String?
    @field:JsonProperty("notes")
    var notes = ""
    /**
     * ExerciseListModel compares this with "Custom" to choose between exercise_uuid and exerciseId
     * as the key.
     */
    @field:JsonProperty("exercise_type")
    var exerciseType = ""
    /**
     * Copied to each parsed series and, from the first entry of a group, to the logged exercise's
     * logTimeStamp.
     */
    @field:JsonProperty("timestamp")
    var exerciseTimestamp: Long

    /**
     * Jackson calls this with each JSON key mapped by name, and the class annotation makes it
     * ignore unknown keys.
     */
    @JsonCreator
    constructor(@JsonProperty("remoteid") remoteId: String?, @JsonProperty("exercise_params") params: String, @JsonProperty("exercise_name") name: String,
                @JsonProperty("type") type: String, @JsonProperty("custom_exercise_uuid") exercise_uuid: String,
                @JsonProperty("exercise_id") exerciseId: String, @JsonProperty("values") values: String, @JsonProperty("user_id") userId: Int?,
                @JsonProperty("workout_log_uuid") workoutLogUUID: String?, @JsonProperty("notes") notes: String, @JsonProperty("exercise_type") exerciseType: String,
                @JsonProperty("timestamp") exerciseTimestamp: Long) {
        this.remoteId = remoteId
        this.params = params
        this.name = name
        this.type = type
        this.exercise_uuid = exercise_uuid
        this.exerciseId = exerciseId
        this.values = values
        this.userId = userId
        this.workoutLogUUID = workoutLogUUID
        this.notes = notes
        this.exerciseType = exerciseType
        this.exerciseTimestamp = exerciseTimestamp
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        ParcelHelper.writeNullable(parcel, remoteId)
        ParcelHelper.writeNullable(parcel, params)
        ParcelHelper.writeNullable(parcel, name)
        ParcelHelper.writeNullable(parcel, type)
        ParcelHelper.writeNullable(parcel, exercise_uuid)
        ParcelHelper.writeNullable(parcel, exerciseId)
        // Written a second time here; the Parcel constructor reads it again at the same position,
        // which keeps the stream aligned.
        ParcelHelper.writeNullable(parcel, remoteId)
        ParcelHelper.writeNullable(parcel, values)
        ParcelHelper.writeNullable(parcel, userId)
        ParcelHelper.writeNullable(parcel, workoutLogUUID)
        ParcelHelper.writeNullable(parcel, notes)
        ParcelHelper.writeNullable(parcel, exerciseType)
        ParcelHelper.writeNullable(parcel, exerciseTimestamp)
    }

    /**
     * Must read in exactly the order writeToParcel writes, since Parcel values carry no names.
     */
    protected constructor(source: Parcel) {
        remoteId = ParcelHelper.readNullableString(source)
        params = ParcelHelper.readNullableString(source)
        name = ParcelHelper.readNullableString(source)
        type = ParcelHelper.readNullableString(source)
        exercise_uuid = ParcelHelper.readNullableString(source)
        exerciseId = ParcelHelper.readNullableString(source)
        remoteId = ParcelHelper.readNullableString(source)
        values = ParcelHelper.readNullableString(source)
        userId = ParcelHelper.readNullableInteger(source)
        workoutLogUUID = ParcelHelper.readNullableString(source)
        notes = ParcelHelper.readNullableString(source)
        exerciseType = ParcelHelper.readNullableString(source)
        exerciseTimestamp = ParcelHelper.readNullableLong(source)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WorkoutLogModel> = object : Parcelable.Creator<WorkoutLogModel> {
            override fun createFromParcel(source: Parcel): WorkoutLogModel {
                return WorkoutLogModel(source)
            }

            override fun newArray(size: Int): Array<WorkoutLogModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
