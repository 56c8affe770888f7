package com.tellalio.android.argus.v3logger

import android.os.Parcel
import android.os.Parcelable

/**
 * Values typed in by hand on the carbs tab (quick add). Calories and carbs are required before
 * saving; fat and protein are optional.
 */
class QuickAddCarbs(
    var calories: Double? = null,
    var carbs: Double? = null,
    var fat: Double? = null,
    var protein: Double? = null
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(calories)
        parcel.writeValue(carbs)
        parcel.writeValue(fat)
        parcel.writeValue(protein)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<QuickAddCarbs> {
        override fun createFromParcel(parcel: Parcel): QuickAddCarbs = QuickAddCarbs(parcel)

        override fun newArray(size: Int): Array<QuickAddCarbs?> = arrayOfNulls(size)
    }
}
