/*
 * Logs a dose against a Medicine, writing the base fields, then the dose, then the medicine to a
 * parcel. Equality and hashing go through the medicine alone, and a per-instance use case answers
 * whether that medicine needs its dosage updated.
 */
package com.tellalio.android.argus.v3logger

import android.os.Parcel
import android.os.Parcelable

import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.v3logger.form.meds.fixed_flexible.FixedFlexibleDosageOldUserUseCase
import com.tellalio.android.argus.v3logger.form.meds.fixed_flexible.FixedFlexibleDosageOldUserUseCaseImpl

import java.util.UUID

// The base model is keyed by the medicine's id, not by this model's id.
class MedicineModel (
    override val id: String = UUID.randomUUID().toString(),
    socialModel: SocialModel = SocialModel(),
    category: LogCategory = LogCategoryImpl.MEDICINE,
    override val shouldBeDisplayed: Boolean = true,
    var dose: Double? = null,
    var medicine: Medicine
) : CategoryModel(medicine.id!!, socialModel, category, shouldBeDisplayed), Parcelable {

    /**
     * Created fresh for each instance and never parcelled, so a restored model gets a new one.
     */
    private val fixedFlexibleUseCase: FixedFlexibleDosageOldUserUseCase = FixedFlexibleDosageOldUserUseCaseImpl()

    /**
     * The first string becomes this model's id, while the base id still comes from the restored
     * medicine, which must have a non-null id or construction throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readParcelable(SocialModel::class.java.classLoader)!!,
        parcel.readParcelable(LogCategory::class.java.classLoader)!!,
        parcel.readByte() != 0.toByte(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readParcelable(Medicine::class.java.classLoader)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeValue(dose)
        parcel.writeParcelable(medicine, flags)
    }

    /**
     * Two models holding equal medicines are equal even when their doses or ids differ, which
     * keeps this consistent with hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MedicineModel

        if (medicine != other.medicine) return false

        return true
    }

    override fun hashCode(): Int {
        return medicine.hashCode()
    }

    override fun describeContents(): Int = 0

    /**
     * Only an explicit zero fails: a null dose passes because null != 0.0 is true, and a dose of
     * 0.5 passes too.
     */
    override fun isValid(): Boolean {
        return dose != 0.0
    }

    fun needsDosageUpdate(): Boolean {
        return fixedFlexibleUseCase.determineMedicinesThatNeedDosageUpdate(listOf(medicine)).isNotEmpty()
    }

    companion object CREATOR : Parcelable.Creator<MedicineModel> {

        // True when every medicine in the list has a dose set
        fun List<MedicineModel>.allMedicinesHaveDoses(): Boolean = all { it.dose != null }
        /**
         * Returns the first model whose medicine name equals the argument by ==, or null when none
         * does or the list is empty.
         */
        fun List<MedicineModel>.getBy(medicineName: Any?): MedicineModel? = find { it.medicine.name == medicineName }

        override fun createFromParcel(parcel: Parcel): MedicineModel = MedicineModel(parcel)

        override fun newArray(size: Int): Array<MedicineModel?> = arrayOfNulls(size)
    }
}
