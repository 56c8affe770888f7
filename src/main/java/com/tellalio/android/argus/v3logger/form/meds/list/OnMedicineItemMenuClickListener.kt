package com.tellalio.android.argus.v3logger.form.meds.list

import com.tellalio.android.argus.medicines.model.Medicine

/** Told when the menu (three dots) of a medicine row is tapped. */
interface OnMedicineItemMenuClickListener {
    fun onMenuClick(medicine: Medicine)

    /** Ignores the taps. */
    class Empty : OnMedicineItemMenuClickListener {
        override fun onMenuClick(medicine: Medicine) = Unit
    }
}
