/*
 * Shows a weight form with two numeric fields, weight in the user's unit and body-fat percent,
 * bound to a WeightModel. onViewCreated starts the base form as type "weight". When the user
 * profile is ready, onUserReady adds the fields, sets the model's unit, fills in any stored values
 * and writes each edit back into the model. The model is valid only while a weight is present, and
 * no log button is shown.
 */
package com.tellalio.android.argus.v3logger.form

import android.os.Bundle
import android.view.View
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.v3logger.BaseCategoryModelFragment
import com.tellalio.android.argus.v3logger.WeightModel

class WeightInputFragment : BaseInputFragment<WeightModel>() {


    override fun isModelValid(): Boolean = model.weightInUserUnits != null

    override fun onUserReady(user: UserProfile) {
        val weightHolder = addFormField("Weight", user.unitsOrDefault.abbreviation())
        val fatHolder = addFormField("Body Fat", "%")

        model.weightUnit = user.unitsOrDefault
        model.weightInUserUnits?.run { weightHolder.itemValue.setText(toDouble().toString()) }
        // A cleared field gives a null value, which nulls the weight and makes isModelValid return
        // false.
        observeValueChanges(weightHolder) { _, value -> model.weightInUserUnits = value?.toDouble() }
        model.bodyFat?.run { fatHolder.itemValue.setText(toDouble().toString()) }
        observeValueChanges(fatHolder) { _, value -> model.bodyFat = value?.toDouble() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize(type = "weight", subtype = null, hasBothTimeAndTags = false)
    }

    override fun isLogButtonShown() = false
    override fun logButtonText() = ""
    override fun isModePartiallyFilled(): Boolean = false

    companion object {

        fun newInstance(model: WeightModel): WeightInputFragment {
            return WeightInputFragment().apply {
                arguments = BaseCategoryModelFragment.createStartingBundle(model)
            }
        }

    }

}
