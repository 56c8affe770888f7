/*
 * Shows a single ketones field in mmol/L, prefilled from the model and writing each change back to
 * it, with no log button.
 */
package com.tellalio.android.argus.v3logger.form

import android.os.Bundle
import android.view.View
import com.tellalio.android.argus.addmulticheckin.ui.RowViewHolder
import com.tellalio.android.argus.v3logger.BaseCategoryModelFragment
import com.tellalio.android.argus.v3logger.KetonesModel

class KetonesInputFragment: BaseInputFragment<KetonesModel>() {

    companion object {
        fun newInstance(model: KetonesModel) = KetonesInputFragment().apply {
            arguments = BaseCategoryModelFragment.createStartingBundle(model)
        }
    }

    private lateinit var ketonesVh: RowViewHolder

    override fun isLogButtonShown(): Boolean {
        return false
    }

    /**
     * There is no partially filled state for a single field.
     */
    override fun isModePartiallyFilled(): Boolean {
        return false
    }

    /**
     * Valid as soon as any ketones value is present.
     */
    override fun isModelValid(): Boolean {
        return model.ketones != null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initialize("ketones", null, false)

        // The stored value is written into the field before the observer is registered at the next
        // step.
        ketonesVh = addFormField("Ketones", "mmol/L").also { vh ->
            model.ketones?.let {
                vh.itemValue.setText(it.toString())
            }
        }
        // A null number clears model.ketones, and any other value is stored as a Double.
        observeValueChanges(ketonesVh) { _, numerical ->
            model.ketones = numerical?.toDouble()
        }
    }

    override fun logButtonText(): String {
        return ""
    }
}
