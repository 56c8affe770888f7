/*
 * Asks whether one medicine has a fixed dose and sends the answer to a MedicineListViewModel. Yes
 * toggles a fixed-dose input. No reports a flexible dosage type at once. Done parses the input and
 * reports a fixed dosage. The dialog closes only when the view model's dismissDialog stream emits.
 * That subscription sits in a CompositeDisposable, which is disposed in onDestroyView.
 */
package com.tellalio.android.argus.v3logger.form.meds.fixed_flexible

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.DialogMedicineDosageTypeQuestionBinding
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.v3logger.form.meds.MedicineListViewModel
import io.reactivex.disposables.CompositeDisposable

class MedicineDosageTypeQuestionDialog : DialogFragment() {
    companion object {
        fun create(medicine: Medicine): MedicineDosageTypeQuestionDialog =
                MedicineDosageTypeQuestionDialog().apply {
                    // The medicine is stored as a Parcelable, and initArguments reads it back with
                    // !!. A dialog built without create therefore throws when it is shown.
                    arguments = bundleOf(MEDICINE_KEY to medicine)
                }

        private const val MEDICINE_KEY = "MEDICINE_KEY"
        /**
         * When the dialog's target request code equals this value, the view model is shared with
         * the target fragment.
         */
        val MEDICINE_DOSAGE_REQUEST_CODE = 123
    }

    private lateinit var viewModel: MedicineListViewModel
    private lateinit var medicine: Medicine
    private lateinit var disposable: CompositeDisposable
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity
        // This must be created before initViewModel, which adds the dismiss subscription to it.
        disposable = CompositeDisposable()
        initViewModel()
        // The binding is assigned inside the builder block and read again after create(), which is
        // why it is declared lateinit.
        lateinit var binding: DialogMedicineDosageTypeQuestionBinding
        return AlertDialog.Builder(activity!!)
                .also { alertDialogBuilder ->
                    initArguments()

                    binding = initBinding().apply {
                        medicineName = medicine.name
                        alertDialogBuilder.setView(root)
                    }
                }
                .create()
                .apply {
                    // A transparent window background leaves only the inflated layout visible.
                    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    binding.apply {
                        yesButton.setOnClickListener { view ->
                            yesButton.isSelected = !view.isSelected
                            setFixedDoseViewVisible(yesButton.isSelected)
                        }
                        noButton.setOnClickListener { viewModel.onFlexibleDosageTypeChosen(medicine) }
                        fixedDosageView.doneButton.setOnClickListener {
                            fixedDosageView.fixedDosageInput.input.text.toString()
                                    .run { if (isEmpty()) "0" else this }
                                    .toDoubleOrNull()
                                    ?.let { fixedDosageValue ->
                                        viewModel.onFixedDosageTypeChosen(medicine, fixedDosageValue)
                                    }
                        }
                    }
                }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable.dispose()
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(viewModelOfTheCallerFragment).get(MedicineListViewModel::class.java)
        disposable.add(
                viewModel.dismissDialog.subscribe({ dialog!!.dismiss() }, logOnError)
        )
    }

    private val viewModelOfTheCallerFragment
        get() = if (targetRequestCode == MEDICINE_DOSAGE_REQUEST_CODE) {
            targetFragment
        } else {
            this
        }!!

    private fun initBinding(): DialogMedicineDosageTypeQuestionBinding =
            DataBindingUtil.inflate(
                    requireActivity().layoutInflater,
                    R.layout.dialog_medicine_dosage_type_question,
                    null,
                    false
            )

    private fun initArguments() {
        medicine = requireArguments().getParcelable(MEDICINE_KEY)!!
    }

    private fun setFixedDoseViewVisible(isVisible: Boolean) {
        dialog!!.apply {
            // The view is found through the dialog by id, not through the binding.
            findViewById<View>(R.id.fixedDosageView).apply {
                visibility = if (isVisible) View.VISIBLE else View.GONE
            }
        }
    }
}
