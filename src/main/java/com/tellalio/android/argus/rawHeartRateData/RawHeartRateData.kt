/*
 * Wraps a raw heart-rate byte payload as a Parcelable value whose equality, hash and string form
 * follow the array's contents rather than its identity, so instances with the same bytes count as
 * equal.
 */
package com.tellalio.android.argus.rawHeartRateData

import android.os.Parcel
import android.os.Parcelable

data class RawHeartRateData(val data: ByteArray) : Parcelable {
    /**
     * Expects the parcel to hold a byte array written by writeToParcel; a null array fails the
     * non-null assertion.
     */
    constructor(parcel: Parcel) : this(parcel.createByteArray()!!)

    constructor() : this(byteArrayOf())

    fun isNotEmpty() = data.isNotEmpty()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RawHeartRateData

        // contentEquals is needed because ByteArray's own equals compares references; list removal
        // in storage depends on this.
        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        return data.contentHashCode()
    }

    override fun toString(): String {
        return data.contentToString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByteArray(data)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RawHeartRateData> {
        override fun createFromParcel(parcel: Parcel): RawHeartRateData {
            return RawHeartRateData(parcel)
        }

        override fun newArray(size: Int): Array<RawHeartRateData?> {
            return arrayOfNulls(size)
        }
    }
}
