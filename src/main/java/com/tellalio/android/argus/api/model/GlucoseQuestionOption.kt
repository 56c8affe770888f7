/*
 * Holds one questionnaire option that Jackson fills from the "id" and "text" keys and that moves
 * between screens as a Parcelable together with its selection flag. The parcel holds id, then
 * text, then the flag as an int, and the Parcel constructor reads them back in that same order.
 */
package com.tellalio.android.argus.api.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One selectable option of a glucose questionnaire question. [isSelected] is the screen's state,
 * not part of the JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class GlucoseQuestionOption(
    @JsonProperty("id")
    var id: String = "",
    @JsonProperty("text")
    var text: String = ""
) : Parcelable {

    @JsonIgnore
    var isSelected: Boolean = false

    /**
     * A null string read from the parcel becomes "", which keeps id and text non-null, and any
     * nonzero int counts as selected.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readString() ?: "") {
        isSelected = parcel.readInt() != 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(text)
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<GlucoseQuestionOption> {
        override fun createFromParcel(parcel: Parcel): GlucoseQuestionOption = GlucoseQuestionOption(parcel)

        override fun newArray(size: Int): Array<GlucoseQuestionOption?> = arrayOfNulls(size)
    }
}
