package com.tellalio.android.argus.medicines.model

import java.io.Serializable

/**
 * A dose taken of a medicine; null while the user has not entered it. Two doses are the same
 * entry when they are of the same medicine, whatever the amount.
 */
class DoseOfMedicine @JvmOverloads constructor(val medicine: Medicine, var dose: Double? = null) : Serializable {

    val hasDose: Boolean
        get() = dose != null

    fun isTraceable(): Boolean = medicine.isTraceable

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DoseOfMedicine) return false
        return medicine == other.medicine
    }

    override fun hashCode(): Int = medicine.hashCode()

    override fun toString(): String = "DoseOfMedicine(medicine=$medicine, dose=$dose)"
}
