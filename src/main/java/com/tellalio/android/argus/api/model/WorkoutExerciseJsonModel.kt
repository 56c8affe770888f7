/*
 * Carries one exercise's instruction notes, parameter order and parameters as parsed from JSON by
 * Jackson, and lets it travel in a Parcel. Jackson builds it through the @JsonCreator constructor,
 * which uses the same JSON keys as the fields. The Parcel constructor reads the three fields back
 * in the order that writeToParcel writes them.
 */
package com.tellalio.android.argus.api.model

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.fitnessbuddy.workout_details.model.WorkoutParamsModel
import com.tellalio.android.argus.utils.ParcelHelper
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON keys are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class WorkoutExerciseJsonModel : AbstractAPIObject {
    @JsonProperty(value = "ex_instr_notes_override")
    var instructionNotes: String?

    @JsonProperty(value = "param_order")
    var paramOrder: String?

    @JsonProperty(value = "params")
    var params: WorkoutParamsModel?

    @JsonCreator
    constructor(@JsonProperty(value = "ex_instr_notes_override") instructionNotes: String?,
                @JsonProperty(value = "params") params: WorkoutParamsModel?,
                @JsonProperty(value = "param_order") paramOrder: String?) : super() {
        this.instructionNotes = instructionNotes
        this.params = params
        this.paramOrder = paramOrder
    }

    /**
     * The order is notes, paramOrder, params, and the Parcel constructor must read them in this
     * order or values land in the wrong fields.
     */
    override fun writeToParcel(destination: Parcel, flags: Int) {
        ParcelHelper.writeNullable(destination, instructionNotes)
        ParcelHelper.writeNullable(destination, paramOrder)
        ParcelHelper.writeNullable(destination, params, flags)
    }

    protected constructor(source: Parcel) : super() {
        instructionNotes = ParcelHelper.readNullableString(source)
        paramOrder = ParcelHelper.readNullableString(source)
        // A null written for params reads back as null, so the cast is to a nullable type.
        params = ParcelHelper.readNullableParcelable(source, WorkoutParamsModel::class.java.classLoader) as WorkoutParamsModel?
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WorkoutExerciseJsonModel> = object : Parcelable.Creator<WorkoutExerciseJsonModel> {
            override fun createFromParcel(source: Parcel): WorkoutExerciseJsonModel {
                return WorkoutExerciseJsonModel(source)
            }

            override fun newArray(size: Int): Array<WorkoutExerciseJsonModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
