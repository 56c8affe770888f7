/*
 * Carries one answer, made of a question id, the chosen option ids and free text, between Android
 * components as a Parcelable. The parcel constructor reads the fields in the same order that
 * writeToParcel writes them, and CREATOR builds instances from a parcel.
 */
package com.tellalio.android.argus.api.model

import android.os.Parcel
import android.os.Parcelable

data class GlucoseOnboardingQuestionAnswer(
    val questionId: String,

    val optionIds: List<String>,

    val textValue: String,
) : Parcelable {
    /**
     * Each read is non-null asserted, so a parcel holding a null string or list makes this throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.createStringArrayList()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(questionId)
            writeStringList(optionIds)
            writeString(textValue)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GlucoseOnboardingQuestionAnswer> {
        override fun createFromParcel(parcel: Parcel): GlucoseOnboardingQuestionAnswer {
            return GlucoseOnboardingQuestionAnswer(parcel)
        }

        override fun newArray(size: Int): Array<GlucoseOnboardingQuestionAnswer?> {
            return arrayOfNulls(size)
        }
    }

}
