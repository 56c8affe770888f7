/*
 * Holds a log entry with an optional A1C reading on top of the shared category fields, and makes
 * it parcelable. The parcel constructor reads the id, social model, category and display flag
 * before a1c. writeToParcel appends a1c after whatever the superclass writes, so both sides must
 * keep the same order.
 */
package com.tellalio.android.argus.v3logger

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

class A1CModel(
        override val id: String = UUID.randomUUID().toString(),
        socialModel: SocialModel = SocialModel(),
        category: LogCategory,
        override val shouldBeDisplayed: Boolean = true,
        var a1c: Double? = null
) : CategoryModel(id, socialModel, category, shouldBeDisplayed) {

    /**
     * The !! reads throw when the parcel holds null there. The as? cast turns a null or non-Double
     * value into a null a1c.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readParcelable(SocialModel::class.java.classLoader)!!,
            parcel.readParcelable(LogCategory::class.java.classLoader)!!,
            parcel.readByte() != 0.toByte(),
            parcel.readValue(Double::class.java.classLoader) as? Double
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // writeValue records the value's type along with it, so a null a1c comes back as null.
        parcel.writeValue(a1c)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<A1CModel> {
        override fun createFromParcel(parcel: Parcel): A1CModel {
            return A1CModel(parcel)
        }

        override fun newArray(size: Int): Array<A1CModel?> =
                arrayOfNulls(size)
    }
}
