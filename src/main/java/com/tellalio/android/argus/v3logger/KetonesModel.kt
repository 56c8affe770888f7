/*
 * Holds an optional ketones reading as a log entry on top of CategoryModel, and makes it
 * Parcelable by writing the reading after the base fields and reading everything back in that same
 * order.
 */
package com.tellalio.android.argus.v3logger

import android.os.Parcel
import android.os.Parcelable

import java.util.UUID

class KetonesModel(
    override val id: String = UUID.randomUUID().toString(),
    socialModel: SocialModel = SocialModel(),
    category: LogCategory,
    override val shouldBeDisplayed: Boolean = true,
    var ketones: Double? = null
) : CategoryModel(id, socialModel, category, shouldBeDisplayed) {

    /**
     * Reads id, social model, category and display flag before ketones, so it relies on
     * super.writeToParcel writing exactly those, in this order; a null reading written by
     * writeValue comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable(SocialModel::class.java.classLoader)!!,
        parcel.readParcelable(LogCategory::class.java.classLoader)!!,
        parcel.readByte() != 0.toByte(),
        parcel.readValue(Double::class.java.classLoader) as? Double
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeValue(ketones)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<KetonesModel> {
        override fun createFromParcel(parcel: Parcel): KetonesModel {
            return KetonesModel(parcel)
        }

        override fun newArray(size: Int): Array<KetonesModel?> {
            return arrayOfNulls(size)
        }
    }
}
