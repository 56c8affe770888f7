/*
 * Carries one title string through a Parcel, for example inside a Bundle. writeToParcel and the
 * Parcel constructor must keep the same field order. The constructor's !! throws if the parcel
 * holds a null string in that position.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments

import android.os.Parcel
import android.os.Parcelable

data class SelectNoTagsViewMetadata(val title: String) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SelectNoTagsViewMetadata> {
        override fun createFromParcel(parcel: Parcel): SelectNoTagsViewMetadata {
            return SelectNoTagsViewMetadata(parcel)
        }

        override fun newArray(size: Int): Array<SelectNoTagsViewMetadata?> {
            return arrayOfNulls(size)
        }
    }
}
