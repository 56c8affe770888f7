/*
 * Edits the glucose value of a BloodGlucoseModel, with the unit taken from the user's profile.
 * onViewCreated only calls initialize; the form field is built later in onUserReady because its
 * unit label needs the UserProfile. That method fills the field from the model, writes each edit
 * back as a Double and stores the same unit on the model.
 */
package com.tellalio.android.argus.v3logger.form

import android.os.Bundle
import android.view.View

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.v3logger.BaseCategoryModelFragment
import com.tellalio.android.argus.v3logger.BloodGlucoseModel

class BloodGlucoseInputFragment : BaseInputFragment<BloodGlucoseModel>() {

    override fun isModelValid(): Boolean {
        return model.glucose != null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize("glucose", null, false)
    }

    override fun onUserReady(user: UserProfile) {
        val vh = addFormField("Blood Glucose", user.glucoseUnitsOrDefault)
        model.glucose?.let {
            vh.itemValue.setText(it.toString())
        }
        // A null value from the field resets glucose to null, which fails isModelValid.
        observeValueChanges(vh) { _, d -> model.glucose = d?.toDouble() }
        // The unit is written each time onUserReady runs, even when the user never edits the
        // value.
        model.glucoseUnit = user.glucoseUnitsOrDefault
    }

    companion object {
        fun newInstance(model: BloodGlucoseModel): BloodGlucoseInputFragment {
            return BloodGlucoseInputFragment().apply {
                arguments = BaseCategoryModelFragment.createStartingBundle(model)
            }
        }
    }

    override fun isLogButtonShown(): Boolean {
        return false
    }

    override fun isModePartiallyFilled() = false

    override fun logButtonText() = ""
}
