/*
 * Holds a titled group of courses and carries it through an Android Parcel. writeToParcel writes
 * the title, then the course count, then each course, and createFromParcel reads them back in
 * exactly that order.
 */
package com.tellalio.android.argus.education

import android.os.Parcel
import android.os.Parcelable

data class EduLibArticleCategory(val title: String, val courses: List<EduLibCourse>): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(courses.size)
        courses.forEach { it.writeToParcel(parcel, 0) }
    }

    companion object CREATOR : Parcelable.Creator<EduLibArticleCategory> {
        override fun createFromParcel(parcel: Parcel): EduLibArticleCategory {
            // The title is asserted non-null on read, and the count read before the loop sets how
            // many courses are rebuilt, so an empty list round-trips as zero.
            return EduLibArticleCategory(parcel.readString()!!, mutableListOf<EduLibCourse>().apply {
                (0 until parcel.readInt()).forEach {
                    this.add(EduLibCourse.CREATOR.createFromParcel(parcel))
                }
            })
        }

        override fun newArray(size: Int): Array<EduLibArticleCategory?> {
            return arrayOfNulls(size)
        }
    }
}
