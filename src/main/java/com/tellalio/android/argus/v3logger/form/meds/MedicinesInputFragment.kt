/*
 * Shows one numeric input row for each medicine in the list model and writes each edited value
 * back as that medicine's dose. Rows are added in onViewCreated after the base setup. Each row's
 * change callback looks up its medicine with getBy using the row view's tag, then sets the dose,
 * or clears it when the number is null. The form is valid only when every medicine has a dose. The
 * log button is hidden and the form never reports being partially filled.
 */
package com.tellalio.android.argus.v3logger.form.meds

import android.os.Bundle
import android.view.View
import com.tellalio.android.argus.addmulticheckin.ui.RowViewHolder
import com.tellalio.android.argus.utils.DecimalPlacesLimiter
import com.tellalio.android.argus.v3logger.BaseCategoryModelFragment
import com.tellalio.android.argus.v3logger.MedicineModel
import com.tellalio.android.argus.v3logger.MedicinesListModel
import com.tellalio.android.argus.v3logger.SocialModel
import com.tellalio.android.argus.v3logger.form.BaseInputFragment

class MedicinesInputFragment : BaseInputFragment<MedicinesListModel>() {
    companion object {
        fun newInstance(model: MedicinesListModel): MedicinesInputFragment {
            val fragment =
                MedicinesInputFragment()
            // The model travels in the fragment arguments, so newInstance is the way to build this
            // fragment with its data.
            fragment.arguments = BaseCategoryModelFragment.createStartingBundle(model)
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize("medicine", null, false)
        for (medicine in model.medicines.map { it.medicine }) {
            val name = medicine.name
            val units = medicine.units
            // name!! throws for a medicine without a name. The name is passed twice, as the first
            // and third arguments.
            addFormField(name!!, units, name)
                .apply {
                    // Each value field gets a DecimalPlacesLimiter, which watches its own text as
                    // it changes.
                    itemValue.addTextChangedListener(DecimalPlacesLimiter(itemValue))
                }
                .also { holder -> observeValueChanges(holder) { row: RowViewHolder, number: Number? ->
                    with(MedicineModel) { model.medicines.getBy(row.itemView.tag) }
                        ?.also { it.dose = number?.toDouble() }
                } }
        }
    }

    override fun applySocialData(socialModel: SocialModel) {
        // Every medicine entry receives the same SocialModel instance before the base class
        // applies it.
        for (medicineModel in model.medicines) {
            medicineModel.socialModel = socialModel
        }
        super.applySocialData(socialModel)
    }

    override fun isModelValid() = allHaveDoses()

    override fun isLogButtonShown() = false

    override fun isModePartiallyFilled(): Boolean = false

    override fun logButtonText(): String {
        return ""
    }

    /**
     * This is a public entry to the same check that isModelValid uses.
     */
    fun areFieldsFilled() = allHaveDoses()

    private fun allHaveDoses() = with(MedicineModel) { model.medicines.allMedicinesHaveDoses() }
}
