/*
 * Edits the a1c value of an A1CModel through a single form field labelled with a percent unit.
 * onViewCreated builds the field, fills it from the model and then keeps the model in step with
 * each edit, which is what isModelValid checks.
 */
package com.tellalio.android.argus.v3logger.form

import android.os.Bundle
import android.view.View

import com.tellalio.android.argus.v3logger.A1CModel
import com.tellalio.android.argus.v3logger.BaseCategoryModelFragment

class A1CInputFragment : BaseInputFragment<A1CModel>() {

    override fun isModelValid(): Boolean {
        // The form counts as valid as soon as any a1c value is present.
        return model.a1c != null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize("a1c", null, false)
        val vh = addFormField("A1C", "%")
        // With no stored a1c the field stays empty.
        model.a1c?.let {
            vh.itemValue.setText(it.toString())
        }
        // A null value from the field resets a1c to null, so the form turns invalid again.
        observeValueChanges(vh) { _, d -> model.a1c = d?.toDouble() }
    }

    companion object {
        fun newInstance(model: A1CModel): A1CInputFragment {
            return A1CInputFragment().apply {
                arguments = BaseCategoryModelFragment.createStartingBundle(model)
            }
        }
    }

    override fun isLogButtonShown(): Boolean {
        return false
    }

    override fun logButtonText() = ""

    /**
     * With only one field there is no partial state.
     */
    override fun isModePartiallyFilled() = false
}
