/*
 * Holds a blood glucose log entry with an optional reading and unit, and makes it parcelable. The
 * parcel constructor reads the shared fields and glucose through the primary constructor, then
 * reads the unit in its body. writeToParcel writes glucose and then the unit after the superclass
 * fields, and this order must match the reads.
 */
package com.tellalio.android.argus.v3logger

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

class BloodGlucoseModel(
        override val id: String = UUID.randomUUID().toString(),
        socialModel: SocialModel = SocialModel(),
        category: LogCategory,
        override val shouldBeDisplayed: Boolean = true,
        var glucose: Double? = null
) : CategoryModel(id, socialModel, category, shouldBeDisplayed) {
    /**
     * The unit is not a constructor parameter, so it starts as null unless it is set afterwards or
     * read from a parcel.
     */
    var glucoseUnit: String? = null

    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readParcelable(SocialModel::class.java.classLoader)!!,
            parcel.readParcelable(LogCategory::class.java.classLoader)!!,
            parcel.readByte() != 0.toByte(),
            parcel.readValue(Double::class.java.classLoader) as? Double
    ) {
        // This read runs after the primary constructor has consumed the glucose value, which
        // matches the write order glucose then unit.
        glucoseUnit = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeValue(glucose)
        parcel.writeString(glucoseUnit)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BloodGlucoseModel> {
        override fun createFromParcel(parcel: Parcel): BloodGlucoseModel {
            return BloodGlucoseModel(parcel)
        }

        override fun newArray(size: Int): Array<BloodGlucoseModel?> {
            return arrayOfNulls(size)
        }
    }
}
