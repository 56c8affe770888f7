/*
 * Models one course: its title and colour, description, optional id and image, premium flag and
 * articles. It is Parcelable, and the field order in writeToParcel must match the argument order
 * in createFromParcel. A helper on course lists filters courses by id.
 */
package com.tellalio.android.argus.education

import android.os.Parcel
import android.os.Parcelable

import com.tellalio.android.argus.education.articles.EduLibArticle

data class EduLibCourse(val id: String?, val title: String, val titleColor: Int, val description: String, val image: String?, val articles: List<EduLibArticle>, val isPremium: Boolean): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Order is id, title, titleColor, description, image, article count, articles, premium flag;
     * changing it on one side corrupts every read after it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeInt(titleColor)
        parcel.writeString(description)
        parcel.writeString(image)
        parcel.writeInt(articles.size)
        articles.forEach { it.writeToParcel(parcel, 0) }
        // Parcel has no boolean write here, so the flag travels as 1 or 0 and is read back as
        // nonzero.
        parcel.writeInt(if (isPremium) 1 else 0)
    }

    companion object {
        /**
         * Exposes CREATOR as a static field, which the Android Parcelable mechanism looks up by
         * name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<EduLibCourse> = object : Parcelable.Creator<EduLibCourse> {
            override fun createFromParcel(parcel: Parcel): EduLibCourse {
                return EduLibCourse(
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString(),
                    mutableListOf<EduLibArticle>().apply {
                        (0 until parcel.readInt()).forEach { _ ->
                            this.add(EduLibArticle.createFromParcel(parcel))
                        }
                    },
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<EduLibCourse?> {
                return arrayOfNulls(size)
            }
        }

        // Keeps the courses whose id is in the given list, in their original order
        fun List<EduLibCourse>.getAllById(ids: List<String?>): List<EduLibCourse> {
            // A course with a null id is kept when ids contains null. Example: ids [a, null] over
            // courses with ids a, b, null keeps a and null. Each check scans ids, so cost grows
            // with both list sizes.
            val courses = mutableListOf<EduLibCourse>()
            this.forEach {
                if(ids.contains(it.id))
                    courses.add(it)
            }

            return courses
        }
    }
}
