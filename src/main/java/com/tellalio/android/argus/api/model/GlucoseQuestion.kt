/*
 * Describes a question with its text, type, keys, dependency on another question's options and its
 * option list. Jackson fills it through mutable properties, and it is passed as a Parcelable. Only
 * id is a constructor property, so the data class equality and hashCode use id alone.
 * writeToParcel and the parcel constructor handle fields in the same order. analytics is never
 * written to the parcel, so it is lost after a parcel round trip.
 */
package com.tellalio.android.argus.api.model

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.utils.ParcelHelper
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.util.Collections
import java.util.HashMap

data class GlucoseQuestion(val id: String) : Parcelable {
    var question = ""
    var type = ""
    var answerKey = ""
    var pickerKey = ""
    var dependantQuestionId: String? = null
    var placeholderText: String? = null
    var userProfile = false
    var layout: String? = null
    var title: String? = null
    var dependantOptionIDs: List<String>? = ArrayList()

    @JsonProperty("analytics")
    @JsonDeserialize(`as` = HashMap::class, contentAs = String::class, keyAs = String::class) private var analytics: Map<String, String>? = null

    @JsonDeserialize(`as` = List::class, contentAs = GlucoseQuestionOption::class) var options: List<GlucoseQuestionOption> = ArrayList()
    var serverKey = ""

    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this(parcel.readString()!!) {
        question = parcel.readString()!!
        type = parcel.readString()!!
        answerKey = parcel.readString()!!
        // A null string keeps the default empty pickerKey, and serverKey below is handled the same
        // way.
        parcel.readString()?.let { pickerKey = it }
        dependantQuestionId = parcel.readString()
        placeholderText = parcel.readString()
        userProfile = parcel.readValue(Boolean::class.java.classLoader) as Boolean
        layout = parcel.readString()
        title = parcel.readString()
        // A list written as null comes back as null here and replaces the default empty list.
        dependantOptionIDs = parcel.createStringArrayList()
        parcel.readString()?.let { serverKey = it }
        // The list that is read is wrapped read-only, and a null result falls back to an empty
        // list.
        options = ParcelHelper.readParcelableList<GlucoseQuestionOption>(parcel, GlucoseQuestionOption::class.java.classLoader)
            ?.let { Collections.unmodifiableList(it) as List<GlucoseQuestionOption> } ?: emptyList()
    }

    fun updateAnswerKey(updatedAnsKey:String){
        answerKey = updatedAnsKey
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(id)
            writeString(question)
            writeString(type)
            writeString(answerKey)
            writeString(pickerKey)
            writeString(dependantQuestionId)
            writeString(placeholderText)
            writeValue(userProfile)
            writeString(layout)
            writeString(title)
            writeStringList(dependantOptionIDs)
            writeString(serverKey)
            ParcelHelper.writeParcelableList(this, options, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GlucoseQuestion> {
        override fun createFromParcel(parcel: Parcel): GlucoseQuestion {
            return GlucoseQuestion(parcel)
        }

        override fun newArray(size: Int): Array<GlucoseQuestion?> {
            return arrayOfNulls(size)
        }
    }


}
