/*
 * Serves as the sealed base for every log entry kind, so the companion's when over the category
 * type can have no else branch. Identity rests on the id alone: two models of the same concrete
 * class with the same id are equal and hash alike. That lets set bookkeeping replace an instance
 * by removing it and then re-adding it. Parcel order is id, social model, category, then the
 * display flag as one byte, and subclasses append their own fields after calling super.
 */
package com.tellalio.android.argus.v3logger

import com.tellalio.android.argus.v3logger.LogCategory.Type
import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

sealed class CategoryModel(
        open val id: String = UUID.randomUUID().toString(),
        open var socialModel: SocialModel,
        open val category: LogCategory,
        open val shouldBeDisplayed: Boolean = true
) : Parcelable {
    private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readParcelable(SocialModel::class.java.classLoader)!!,
            parcel.readParcelable(LogCategory::class.java.classLoader)!!,
            parcel.readByte() != 0.toByte())

    /**
     * Whether this model holds valid data; true unless a subclass says otherwise.
     */
    open fun isValid(): Boolean = true

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This compares classes rather than using an is check, so a CaloriesModel and a
        // WeightModel that share an id are not equal.
        if (javaClass != other?.javaClass) return false

        other as CategoryModel
        return id == other.id
    }

    override fun hashCode(): Int {
       return id.hashCode()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(id)
            writeParcelable(socialModel, flags)
            writeParcelable(category, flags)
            writeByte(if (shouldBeDisplayed) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        fun createEmptyForCategory(category: LogCategory): CategoryModel {
            return when (category.type()) {

                Type.GLUCOSE -> BloodGlucoseModel(category = category)
                // MEDICINE is built with no arguments, so the passed category is not used for it.
                Type.MEDICINE ->MedicinesListModel()
                Type.CARBS -> CaloriesModel(category = category)
                Type.EXERCISE -> ExerciseModel(category = category)
                Type.WEIGHT -> WeightModel(category = category)
                Type.A1C -> A1CModel(category = category)
                Type.BLOOD_PRESSURE -> BloodPressureModel(category = category)
                Type.KETONES -> KetonesModel(category = category)
            }
        }
    }
}
