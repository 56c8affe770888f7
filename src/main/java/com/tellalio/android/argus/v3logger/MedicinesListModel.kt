/*
 * Holds the medicines logged together under one social model, passing shouldBeDisplayed = false to
 * the base, and parcels the list before the social model.
 */
package com.tellalio.android.argus.v3logger

import android.os.Parcel
import android.os.Parcelable

class MedicinesListModel (
    val medicines: MutableList<MedicineModel> = mutableListOf(),
    override var socialModel: SocialModel = SocialModel()
) : CategoryListModel(shouldBeDisplayed = false), Parcelable {

    /**
     * Reads in write order: the list first, rebuilt through MedicineModel's creator, then the
     * social model.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(MedicineModel)!!,
        parcel.readParcelable(SocialModel::class.java.classLoader)!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(medicines)
        parcel.writeParcelable(socialModel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Matches on the wrapped medicine's id, not the model's own id, removes every match, and does
     * nothing when none matches.
     */
    fun removeMedicineById(id: String) {
        medicines.removeAll { it.medicine.id == id }
    }

    companion object CREATOR : Parcelable.Creator<MedicinesListModel> {
        override fun createFromParcel(parcel: Parcel): MedicinesListModel {
            return MedicinesListModel(parcel)
        }

        override fun newArray(size: Int): Array<MedicinesListModel?> {
            return arrayOfNulls(size)
        }
    }
}
