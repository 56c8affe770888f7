/*
 * Screen for creating a new medicine or editing an existing one. onCreate first reads the mode
 * and, in edit mode, the medicine from the intent extras. It then sets the layout, the title and
 * the fields fragment, whose saveMedicine is run by the save button. The companion starters build
 * the intents: startForEdit puts the edit-mode extras, while start and startForResult send none,
 * so the screen opens in add mode. setMedicineResult passes the saved medicine and the mode back
 * to a caller that started it for a result.
 */
package com.tellalio.android.argus.v3logger.form.meds

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.databinding.DataBindingUtil
import com.tellalio.android.argus.R
import com.tellalio.android.argus.calories.common.BaseFragmentActivity
import com.tellalio.android.argus.databinding.ActivityMedicineBinding
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView

/**
 * Activity relative to adding or editing medicine.
 */
open class AddOrEditMedicineActivity : BaseFragmentActivity() {

    /**
     * Set only in edit mode, from the intent extra; null in add mode.
     */
    protected var medicineToEdit: Medicine? = null

    /**
     * Either ADD_MODE or EDIT_MODE; it must be set by readIntentExtras before initTitle or
     * createFieldsFragment read it.
     */
    lateinit var mode: String

    /**
     * Order matters: the mode is needed by the title and the fragment, and the views looked up
     * below exist only after initBinding sets the layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readIntentExtras()
        initBinding()
        findViewById<CenteredCustomFontView>(R.id.toolbar_cross).setOnClickListener { finish() }
        initTitle()
        initFieldsFragment()
    }

    private fun initBinding() {
        DataBindingUtil.setContentView<ActivityMedicineBinding>(this, R.layout.activity_medicine)
    }

    protected open fun readIntentExtras() {
        // With no extras or no mode key, the screen falls back to add mode.
        mode = intent.extras?.getString(MODE_KEY) ?: ADD_MODE

        if (mode == EDIT_MODE) {
            // Edit mode expects the medicine under MODEL_TO_EDIT_KEY, as startForEdit puts it; the
            // cast fails if that extra is absent.
            medicineToEdit = intent.extras!!.get(MODEL_TO_EDIT_KEY) as Medicine
        }
    }

    private fun initTitle() {
        val resource = if (mode == EDIT_MODE) R.string.edit_medicine else R.string.new_medicine
        val title = findViewById<XMLTypefaceTextView>(R.id.activity_with_fragment_toolbar_textview)
        title.text = resources.getString(resource)

    }

    private fun initFieldsFragment() {
        val fragment = createFieldsFragment()
        findViewById<CenteredCustomFontView>(R.id.saveMedicine).setOnClickListener {
            fragment.saveMedicine()
        }

        push(fragment)
    }

    protected open fun createFieldsFragment(): AddOrEditMedicineFragment {
        // callingActivity is non-null only when started with startActivityForResult, e.g. via
        // startForResult.
        val openedForResult = callingActivity != null
        return if (mode == EDIT_MODE) {
            AddOrEditMedicineFragment.newEditInstance(medicineToEdit!!, openedForResult)
        } else {
            AddOrEditMedicineFragment.newInstance(openedForResult)
        }
    }

    /**
     * Stores the result on the activity; finishing is left to the caller.
     */
    fun setMedicineResult(medicine: Medicine) {
        val data = Intent()
        data.putExtra(MEDICINE_RESULT_KEY, medicine as android.os.Parcelable)
        data.putExtra(MODE_KEY, mode)
        setResult(RESULT_OK, data)
    }

    companion object {

        const val ADD_MODE = "ADD_MODE"
        const val EDIT_MODE = "EDIT_MODE"
        const val MEDICINE_RESULT_KEY = "MEDICINE_RESULT_KEY"
        const val MODE_KEY = "MODE_KEY"
        private const val MODEL_TO_EDIT_KEY = "MODEL_TO_EDIT_KEY"

        /**
         * Each given flag is added to the intent, e.g. to change how the activity is placed in the
         * task stack.
         */
        fun start(context: Context, vararg intentFlags: Int) {
            Asserts.assertNotNull("context", context)
            val intent = Intent(context, AddOrEditMedicineActivity::class.java)
            for (flag in intentFlags) {
                intent.addFlags(flag)
            }
            context.startActivity(intent)
        }

        fun startForResult(context: Activity, requestCode: Int) {
            Asserts.assertNotNull("context", context)
            val intent = Intent(context, AddOrEditMedicineActivity::class.java)
            context.startActivityForResult(intent, requestCode)
        }

        fun startForEdit(context: Context, medicine: Medicine) {
            Asserts.assertNotNull("context", context)
            val intent = Intent(context, AddOrEditMedicineActivity::class.java).apply {
                putExtra(MODE_KEY, EDIT_MODE)
                putExtra(MODEL_TO_EDIT_KEY, medicine as Parcelable)
            }
            context.startActivity(intent)
        }
    }
}
