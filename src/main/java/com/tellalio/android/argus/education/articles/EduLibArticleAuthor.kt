/*
 * Holds the author data for an article and is made Parcelable by hand so that it can travel inside
 * Intent extras; writeToParcel and CREATOR must write and read the same four strings in the same
 * order: id, name, bio and imageUrl.
 */
package com.tellalio.android.argus.education.articles

import android.os.Parcel
import android.os.Parcelable

data class EduLibArticleAuthor(
    val id: String?,
    val name: String,
    val bio: String,
    val imageUrl: String?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EduLibArticleAuthor> {
            override fun createFromParcel(parcel: Parcel): EduLibArticleAuthor =
                EduLibArticleAuthor(parcel.readString(), parcel.readString()!!, parcel.readString()!!, parcel.readString())

            override fun newArray(size: Int): Array<EduLibArticleAuthor?> =
                arrayOfNulls(size)
        }

        /**
         * Keeps the receiver's order and drops authors whose id is null or missing from ids;
         * repeated ids in the argument do not duplicate results.
         */
        fun List<EduLibArticleAuthor>.getAllById(ids: List<String>): List<EduLibArticleAuthor> =
            this.filter { ids.contains(it.id) }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(name)
        writeString(bio)
        writeString(imageUrl)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int =
        0
}
