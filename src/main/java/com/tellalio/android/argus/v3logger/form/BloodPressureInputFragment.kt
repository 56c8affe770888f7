/*
 * Edits systolic, diastolic and heart rate values of a BloodPressureModel through three form
 * fields. The fields are built in onViewCreated and filled from the model. Each edit is written
 * back as an Int to its own property. The two check methods then read the same three properties to
 * decide whether the form is complete or only partly filled.
 */
package com.tellalio.android.argus.v3logger.form

import android.os.Bundle
import android.view.View

import com.tellalio.android.argus.addmulticheckin.ui.RowViewHolder
import com.tellalio.android.argus.v3logger.BaseCategoryModelFragment
import com.tellalio.android.argus.v3logger.BloodPressureModel

class BloodPressureInputFragment : BaseInputFragment<BloodPressureModel>() {
    /**
     * Set in onViewCreated; touching these before that throws.
     */
    private lateinit var systolicVh: RowViewHolder
    private lateinit var diastolicVh: RowViewHolder
    private lateinit var heartRateVh: RowViewHolder

    override fun isModePartiallyFilled(): Boolean {
        // True when at least one value is set but not all three. For example, systolic 120 with
        // diastolic and hr null gives true. All three set, or none set, gives false.
        return !(model.systolic != null && model.diastolic != null && model.hr != null) &&
                (model.systolic != null || model.diastolic != null || model.hr != null)
    }

    override fun isModelValid(): Boolean {
        // All three readings are needed; a partly filled form is invalid.
        return model.diastolic != null && model.systolic != null && model.hr != null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize("bloodpressure", null, false)
        systolicVh = addFormField("Systolic", "mmHg")
        diastolicVh = addFormField("Diastolic", "mmHg")
        heartRateVh = addFormField("Heart Rate", "bpm")

        model.systolic?.let {
            systolicVh.itemValue.setText(it.toInt().toString())
        }
        model.diastolic?.let {
            diastolicVh.itemValue.setText(it.toInt().toString())
        }
        model.hr?.let {
            heartRateVh.itemValue.setText(it.toInt().toString())
        }
        // Clearing one field nulls only its property, which can move the form from valid to partly
        // filled.
        observeValueChanges(systolicVh) { _, d -> model.systolic = d?.toInt() }
        observeValueChanges(diastolicVh) { _, d -> model.diastolic = d?.toInt() }
        observeValueChanges(heartRateVh) { _, d -> model.hr = d?.toInt() }
    }

    companion object {
        fun newInstance(model: BloodPressureModel): BloodPressureInputFragment {
            return BloodPressureInputFragment().apply {
                arguments = BaseCategoryModelFragment.createStartingBundle(model)
            }
        }
    }

    /**
     * No log button is shown, so logButtonText returns an empty string.
     */
    override fun isLogButtonShown(): Boolean {
        return false
    }

    override fun logButtonText() = ""
}
