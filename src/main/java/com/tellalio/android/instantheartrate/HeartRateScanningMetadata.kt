/*
 * Holds one heart-rate reading with duration, optional waveform and optional raw data, and
 * implements Parcelable so it can be passed in Android bundles and intents.
 */
package com.tellalio.android.instantheartrate

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.rawHeartRateData.RawHeartRateData

data class HeartRateScanningMetadata (
    val duration: Double,
    val heartrate: Double,
    val waveform: ArrayList<Double>?,
    val rawData: RawHeartRateData?
) : Parcelable {

    /**
     * Fields are read in the exact order writeToParcel writes them; changing one side without the
     * other corrupts the data.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readSerializable() as ArrayList<Double>?,
        parcel.readParcelable<RawHeartRateData>(RawHeartRateData::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(duration)
        parcel.writeDouble(heartrate)
        parcel.writeSerializable(waveform)
        parcel.writeParcelable(rawData, flags)
    }

    override fun describeContents(): Int = 0

    /**
     * Android finds this CREATOR companion to rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<HeartRateScanningMetadata> {
        override fun createFromParcel(parcel: Parcel): HeartRateScanningMetadata {
            return HeartRateScanningMetadata(parcel)
        }

        override fun newArray(size: Int): Array<HeartRateScanningMetadata?> {
            return arrayOfNulls(size)
        }
    }
}
