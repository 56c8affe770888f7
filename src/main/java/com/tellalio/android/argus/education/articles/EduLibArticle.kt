package com.tellalio.android.argus.education.articles

import android.os.Parcel
import android.os.Parcelable

/** An education library article: its text ([content] is the body without escapes), picture, author and reading time in minutes. */
data class EduLibArticle(
    val id: String?,
    val title: String,
    val description: String,
    val imageUrl: String?,
    val author: EduLibArticleAuthor,
    val content: String,
    val readTime: Int
) : Parcelable {
    /** The colour resource of the title in lists; 0 keeps the list's own colour. Not saved. */
    @Transient
    private var textColorRes: Int = 0

    fun setTextColor(colorRes: Int) {
        textColorRes = colorRes
    }

    fun getTextColor(): Int = textColorRes

    override fun describeContents(): Int = 0

    /** The write order here must match createFromParcel. */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(imageUrl)
        author.writeToParcel(parcel, flags)
        parcel.writeString(content)
        parcel.writeInt(readTime)
    }

    companion object CREATOR : Parcelable.Creator<EduLibArticle> {
        override fun createFromParcel(parcel: Parcel): EduLibArticle = EduLibArticle(
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            EduLibArticleAuthor.CREATOR.createFromParcel(parcel),
            parcel.readString()!!,
            parcel.readInt()
        )

        override fun newArray(size: Int): Array<EduLibArticle?> = arrayOfNulls(size)

        /** The articles whose id is in [ids], in this list's order. */
        fun List<EduLibArticle>.getAllById(ids: List<String>): List<EduLibArticle> =
            this.filter { ids.contains(it.id) }
    }
}
