package com.tellalio.android.argus.v3logger.form.meds.list

import com.tellalio.android.argus.medicines.model.Medicine

/**
 * Told about the dose controls of a medicine row: the plus and minus of a fixed dose, and the
 * input of a flexible dose.
 */
interface DosageEditListener {
    fun onFixedDosagePlusClick(medicine: Medicine)

    fun onFixedDosageMinusClick(medicine: Medicine)

    fun onFlexibleDosageClick(medicine: Medicine)

    /** Ignores the taps. */
    class Empty : DosageEditListener {
        override fun onFixedDosagePlusClick(medicine: Medicine) = Unit

        override fun onFixedDosageMinusClick(medicine: Medicine) = Unit

        override fun onFlexibleDosageClick(medicine: Medicine) = Unit
    }
}
