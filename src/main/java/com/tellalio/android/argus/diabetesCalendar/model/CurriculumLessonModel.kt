/*
 * Holds one curriculum lesson as decoded by Jackson from the server's JSON. It can be passed
 * between Android components as a Parcelable, and its parcel constructor and writeToParcel keep
 * the fields in one fixed order. A lesson counts as completed once it has a completion timestamp.
 */
package com.tellalio.android.argus.diabetesCalendar.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Jackson builds instances through the no-argument constructor and sets each property by its JSON
 * key; keys this class does not declare are skipped rather than failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class CurriculumLessonModel() : Parcelable {
    @JsonProperty("lesson_id")
    var lessonId: String = ""

    @JsonProperty("title")
    var title: String = ""

    @JsonProperty("link")
    var link: String = ""

    @JsonProperty("folder")
    var folder: String = ""

    @JsonProperty("week")
    var week: Int = 0

    @JsonProperty("day")
    var day: Int = 0

    @JsonProperty("lesson")
    var lesson: Int = 0

    @JsonProperty("pages")
    var pages: Int = 0

    @JsonProperty("scheduled_day")
    var scheduledDay: Long = 0

    @JsonProperty("remoteid")
    var remoteid: String? = null

    @JsonProperty("completed_timestamp")
    var completedTimeStamp: Long? = null


    /**
     * Reads must follow exactly the order used in writeToParcel, or every later field gets the
     * wrong bytes. The non-null strings use !! and throw if a null was written.
     */
    constructor(parcel: Parcel) : this() {
        lessonId = parcel.readString()!!
        week = parcel.readInt()
        day = parcel.readInt()
        title = parcel.readString()!!
        lesson = parcel.readInt()
        pages = parcel.readInt()
        link = parcel.readString()!!
        folder = parcel.readString()!!
        scheduledDay = parcel.readLong()
        remoteid = parcel.readString()
        // readValue pairs with writeValue at the end of writeToParcel, which stores a type marker
        // so that a null timestamp survives the round trip.
        completedTimeStamp = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(lessonId)
        parcel.writeInt(week)
        parcel.writeInt(day)
        parcel.writeString(title)
        parcel.writeInt(lesson)
        parcel.writeInt(pages)
        parcel.writeString(link)
        parcel.writeString(folder)
        parcel.writeLong(scheduledDay)
        parcel.writeString(remoteid)
        parcel.writeValue(completedTimeStamp)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Ids, link, folder and page count are left out of the text.
     */
    override fun toString(): String {
        return "CurriculumLessonModel(week=$week, day=$day, title='$title', scheduledDay=$scheduledDay, completedTimeStamp=$completedTimeStamp)"
    }

    /**
     * Android looks for a static CREATOR field, and a named companion object supplies it.
     */
    companion object CREATOR : Parcelable.Creator<CurriculumLessonModel> {
        override fun createFromParcel(parcel: Parcel): CurriculumLessonModel {
            return CurriculumLessonModel(parcel)
        }

        override fun newArray(size: Int): Array<CurriculumLessonModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Only the timestamp's presence matters; its value is never checked.
     */
    public fun isCompleted(): Boolean {
        return completedTimeStamp != null
    }
}
