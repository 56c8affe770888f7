package com.tellalio.android.argus.v3logger.form.meds.list.items

import com.tellalio.android.argus.medicines.model.Medicine

/**
 * Builds the rows of the logger's medicine list from the user's medicines.
 */
interface MedicineListItemMapper {

    fun map(medicines: List<Medicine>): List<StandardMedicineListItem>

    class Default : MedicineListItemMapper {
        /** One row per medicine, in the given order, none selected. */
        override fun map(medicines: List<Medicine>): List<StandardMedicineListItem> =
            medicines.map { StandardMedicineListItem(it) }
    }
}
