/*
 * Holds a heart-rate question with its answer type and option texts, parcelled field by field: id,
 * question and type, then the options as a string list, read back in the same order.
 */
package com.tellalio.android.argus.api.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A question of the heart-rate questionnaire that an [IHRQuestionAnswer] answers.
 */
data class IHRQuestion(
    val id: String,
    val question: String,
    val type: String,
    val options: List<String>
) : Parcelable {

    /**
     * Each !! throws NullPointerException if the parcel holds null where a value is required,
     * because all four properties are non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createStringArrayList()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(question)
        parcel.writeString(type)
        parcel.writeStringList(options)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<IHRQuestion> {
        override fun createFromParcel(parcel: Parcel): IHRQuestion = IHRQuestion(parcel)

        override fun newArray(size: Int): Array<IHRQuestion?> = arrayOfNulls(size)
    }
}
