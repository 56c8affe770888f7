/*
 * Models a questionnaire as an optional get-started block plus GlucoseQuestion items, with the
 * annotations telling Jackson which concrete classes to build. After a Parcel round trip,
 * getStarted is null and data is empty, so isCompleted reports false.
 */
package com.tellalio.android.argus.api.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

data class ClientQuestionnaireModel(
    @JsonProperty("getStarted")
    @JsonDeserialize(`as` = GlucoseGetStartedModel::class)
    public var getStarted: GlucoseGetStartedModel? = null,
    @JsonProperty("data")
    @JsonDeserialize(`as` = java.util.ArrayList::class, contentAs = GlucoseQuestion::class)
    public var data: ArrayList<GlucoseQuestion> = arrayListOf()
) : AbstractAPIObject(), Parcelable {

    // Nothing is written to the parcel, so a default instance is restored.
    constructor(parcel: Parcel) : this()

    /**
     * True once at least one question is present; getStarted plays no part.
     */
    fun isCompleted() = data.isNotEmpty()

    /**
     * Android finds this companion through its CREATOR name when rebuilding instances from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ClientQuestionnaireModel> {
        override fun createFromParcel(parcel: Parcel): ClientQuestionnaireModel {
            return ClientQuestionnaireModel(parcel)
        }

        override fun newArray(size: Int): Array<ClientQuestionnaireModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }
}
