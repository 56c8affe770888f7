/*
 * Holds one weight entry for the logger: the weight as typed, in its unit, and an optional body
 * fat value, on top of the base model's id, social data, category and display flag. It travels as
 * a Parcelable. The Parcel constructor reads the base part first, then the three weight fields,
 * matching writeToParcel, which writes the base part through the superclass before its own fields.
 */
package com.tellalio.android.argus.v3logger

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.api.model.UnitsType
import java.util.UUID

class WeightModel(
        override val id: String = UUID.randomUUID().toString(),
        socialModel: SocialModel = SocialModel(),
        category: LogCategory,
        override val shouldBeDisplayed: Boolean = true,
        var weightInUserUnits: Double? = null,
        var bodyFat: Double? = null,
        var weightUnit: UnitsType? = null
) : CategoryModel(id, socialModel, category, shouldBeDisplayed) {

    /**
     * Reads in the order writeToParcel writes: the base fields, then weight, body fat and unit.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readParcelable(SocialModel::class.java.classLoader)!!,
            parcel.readParcelable(LogCategory::class.java.classLoader)!!,
            parcel.readByte() != 0.toByte(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readString()?.let { UnitsType.valueOf(it) }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // writeValue keeps null apart from zero; the value reads back as a Double or null.
        parcel.writeValue(weightInUserUnits)
        parcel.writeValue(bodyFat)
        // The unit is stored by its enum name and read back with valueOf, so renaming a UnitsType
        // constant breaks reading parcels written before the rename.
        parcel.writeString(weightUnit?.name)
    }

    override fun describeContents(): Int = 0

    /**
     * Android finds this companion by the name CREATOR to rebuild the model from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<WeightModel> {
        override fun createFromParcel(parcel: Parcel): WeightModel = WeightModel(parcel)

        override fun newArray(size: Int): Array<WeightModel?> = arrayOfNulls(size)
    }
}
