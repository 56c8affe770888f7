package com.tellalio.android.argus.v3logger.form.meds.goal

import com.tellalio.android.argus.medicines.model.DoseOfMedicine
import com.tellalio.android.argus.medicines.model.Medicine

/**
 * Builds the rows of the medicine goal list and turns the changed rows back into doses.
 */
interface GoalMedicineListItemMapper {

    fun map(medicines: List<Medicine>): List<StandardGoalMedicineListItem>

    fun mapToDoses(items: List<StandardGoalMedicineListItem>): List<DoseOfMedicine>

    class Default : GoalMedicineListItemMapper {
        /** One row per medicine with the dose stepper at 0 and nothing modified. */
        override fun map(medicines: List<Medicine>): List<StandardGoalMedicineListItem> =
            medicines.map { StandardGoalMedicineListItem(it) }

        /** Each row's medicine with the dose the user stepped to. */
        override fun mapToDoses(items: List<StandardGoalMedicineListItem>): List<DoseOfMedicine> =
            items.map { DoseOfMedicine(it.medicine, it.dose) }
    }
}
