/*
 * Screen for entering doses for one or more medicines, returning the edited MedicinesListModel to
 * the fragment that started it. startForResult maps the medicines through MedicineMapper, wraps
 * them in a MedicinesListModel and sends it as a Parcelable extra. onCreate reads that model,
 * shows a MedicinesInputFragment for it, and passes the fragment's model events to the binding's
 * view model. Save returns the model under RESULT_MODEL_KEY with RESULT_OK, and the close cross
 * returns RESULT_CANCELED.
 */
package com.tellalio.android.argus.v3logger.form.meds

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.databinding.ActivityMedicineBinding
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.v3logger.CategoryModel
import com.tellalio.android.argus.v3logger.LogCategoryImpl
import com.tellalio.android.argus.v3logger.MedicinesListModel
import com.tellalio.android.argus.v3logger.form.ModelChangedListener
import com.tellalio.android.argus.view.CenteredCustomFontView

class MedicinesInputActivity : BaseFragmentActivity() {

    companion object {
        private const val MEDICINES_KEY = "MedicineData"

        const val RESULT_MODEL_KEY = "RESULT_MODEL_KEY"

        /**
         * One shared stateless mapper used by both starters.
         */
        val medicineMapper: MedicineMapper.Default = MedicineMapper.Default()

        fun startForResult(fragment: Fragment, medicine: Medicine, requestCode: Int) {
            // A single medicine is sent as a one-item list.
            startForResult(fragment, listOf(medicine), requestCode)
        }

        fun startForResult(fragment: Fragment, medicines: List<Medicine>, requestCode: Int) {
            val intent = Intent(fragment.requireContext(), MedicinesInputActivity::class.java)
            // The list is made mutable, so the model can hold a changeable list of entries.
            intent.putExtra(MEDICINES_KEY, MedicinesListModel(medicineMapper.map(medicines).toMutableList()) as Parcelable)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    private lateinit var binding: ActivityMedicineBinding
    lateinit var model: MedicinesListModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_medicine)

        binding = DataBindingUtil.setContentView<ActivityMedicineBinding>(this, R.layout.activity_medicine)
        // The model extra must be present, which it is when the screen is opened through
        // startForResult.
        model = intent.extras!!.getParcelable(MEDICINES_KEY)!!
        intent.extras!!.clear()

        val frag = MedicinesInputFragment.newInstance(model)

        findViewById<CenteredCustomFontView>(R.id.saveMedicine).setOnClickListener {
            // An unfilled form shows a toast, and a filled but invalid model does nothing, so the
            // screen stays open in both cases.
            if (!frag.areFieldsFilled()) {
                ToastUtils.makeInfoToast(this, getString(R.string.please_fill_in_values), Toast.LENGTH_LONG).show()
            } else if (frag.isModelValid()) {
                val result = frag.model
                // viewModel may be null, in which case only the result intent is set.
                binding.viewModel?.onModelSaved(LogCategoryImpl.MEDICINE, result)
                setResult(Activity.RESULT_OK, Intent().putExtra(RESULT_MODEL_KEY, result))
                finish()
            }
        }

        // Forwards invalid and changed events to the view model; saving is reported from the save
        // button instead.
        frag.modelListener = object : ModelChangedListener {
            override fun onModelInvalid(model: CategoryModel) {
                binding.viewModel?.onModelInvalid(model)
            }

            override fun onModelChanged(model: CategoryModel, isPartiallyFilled: Boolean) {
                binding.viewModel?.onModelChanged(model.category, model, isPartiallyFilled)
            }

            override fun onModelSaved(model: CategoryModel) = Unit
        }

        // Closing discards the edits and reports RESULT_CANCELED.
        binding.toolbarCross.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        push(frag)
    }
}
