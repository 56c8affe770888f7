package com.tellalio.android.argus.v3logger.form.meds.list

/** Told when the "create new medicine" row is tapped. */
interface OnAddNewMedicineClickListener {
    fun onAddNewItemClick()
}
