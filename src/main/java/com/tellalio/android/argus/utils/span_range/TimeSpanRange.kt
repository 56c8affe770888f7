/*
 * An immutable, Parcelable pair of optional timestamps in milliseconds. When both ends are given,
 * the constructor stores them in ascending order. The two ends go into a Parcel and come back out
 * in the same order, from first to second.
 */
package com.tellalio.android.argus.utils.span_range

import android.os.Parcel
import android.os.Parcelable

import com.tellalio.android.argus.utils.ParcelHelper

import java.util.Date
import kotlin.math.max
import kotlin.math.min

/**
 * Describes time span range
 */
class TimeSpanRange : Parcelable {

    val fromTimestamp: Long?
    val toTimestamp: Long?

    protected constructor(source: Parcel) {
        // Reads the values in the same order writeToParcel writes them. Changing either order
        // would swap or corrupt the values.
        fromTimestamp = ParcelHelper.readNullableLong(source)
        toTimestamp = ParcelHelper.readNullableLong(source)
    }

    /**
     * For example, (200, 100) is stored as from 100 and to 100's partner 200. If either value is
     * null, both are kept as given with no reordering.
     */
    constructor(fromTimestamp: Long?, toTimestamp: Long?) {
        if (fromTimestamp != null && toTimestamp != null) {
            this.fromTimestamp = min(fromTimestamp, toTimestamp)
            this.toTimestamp = max(fromTimestamp, toTimestamp)
        } else {
            this.fromTimestamp = fromTimestamp
            this.toTimestamp = toTimestamp
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        ParcelHelper.writeNullable(dest, fromTimestamp)
        ParcelHelper.writeNullable(dest, toTimestamp)
    }

    override fun toString(): String {
        // Each timestamp is shown as a Date, and a missing end prints as null.
        return String.format("TimeSpanRange{fromTimestamp=%s, toTimestamp=%s}", fromTimestamp?.let { Date(it) }, toTimestamp?.let { Date(it) })
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TimeSpanRange> = object : Parcelable.Creator<TimeSpanRange> {
            override fun createFromParcel(source: Parcel): TimeSpanRange {
                return TimeSpanRange(source)
            }

            override fun newArray(size: Int): Array<TimeSpanRange?> {
                return arrayOfNulls(size)
            }
        }
    }
}
