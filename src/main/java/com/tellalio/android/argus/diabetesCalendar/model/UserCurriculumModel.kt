/*
 * Holds a user's curriculum as Jackson parses it from JSON, mapping the snake_case keys onto its
 * fields and skipping unknown keys, and lets it be passed through an Android Parcel. Only
 * curriculumId and startTimestamp go into the parcel, so a copy rebuilt from a parcel starts with
 * an empty lessons list.
 */
package com.tellalio.android.argus.diabetesCalendar.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.util.ArrayList

@JsonIgnoreProperties(ignoreUnknown = true)
class UserCurriculumModel() : Parcelable {

    @JsonProperty("curriculum_id")
    var curriculumId = ""

    @JsonProperty("lessons")
    var lessons: List<CurriculumLessonModel> = ArrayList()

    @JsonProperty("start_timestamp")
    var startTimestamp: Long? = null

    /**
     * Reads the fields in the same order writeToParcel writes them, and a null timestamp comes
     * back as null.
     */
    constructor(parcel: Parcel) : this() {
        curriculumId = parcel.readString()!!
        startTimestamp = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(curriculumId)
        parcel.writeValue(startTimestamp)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserCurriculumModel> {
        override fun createFromParcel(parcel: Parcel): UserCurriculumModel {
            return UserCurriculumModel(parcel)
        }

        override fun newArray(size: Int): Array<UserCurriculumModel?> {
            return arrayOfNulls(size)
        }
    }
}
