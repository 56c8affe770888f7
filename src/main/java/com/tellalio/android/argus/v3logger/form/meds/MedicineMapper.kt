/*
 * Turns Medicine objects into MedicineModel entries for the logger. The list overloads map each
 * element through the single-item map, so an empty list gives an empty list.
 */
package com.tellalio.android.argus.v3logger.form.meds

import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.v3logger.MedicineModel

interface MedicineMapper {

    fun map(medicines: ArrayList<Medicine>): List<MedicineModel>

    fun map(medicines: List<Medicine>): List<MedicineModel>

    fun map(medicine: Medicine): MedicineModel

    class Default : MedicineMapper {

        override fun map(medicines: ArrayList<Medicine>): List<MedicineModel> {
            // Copies to a read-only List and uses the List overload.
            return map(medicines.toList())
        }

        override fun map(medicines: List<Medicine>): List<MedicineModel>{
            return medicines.map { map(it) }
        }

        override fun map(medicine: Medicine): MedicineModel {
            // The starting dose is the medicine's own dosage, and the medicine itself is kept on
            // the model.
            return MedicineModel(
                    dose = medicine.dosage
                    , medicine = medicine)
        }
    }
}
