/*
 * Shows a dialog that asks for a flexible dose of one medicine passed in through the fragment
 * arguments. The amount typed goes to a MedicineListViewModel, which is shared with the target
 * fragment when the matching request code is set. The dialog closes only when that view model's
 * dismissDialog stream emits. That subscription is held in a CompositeDisposable, which is
 * disposed in onDestroyView.
 */
package com.tellalio.android.argus.v3logger.form.meds.fixed_flexible

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.DialogMedicineFlexibleDosageInputBinding
import com.tellalio.android.argus.medicines.model.Medicine
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.v3logger.form.meds.MedicineListViewModel
import io.reactivex.disposables.CompositeDisposable

class MedicineFlexibleDosageInputDialog: DialogFragment() {

    companion object {
        /**
         * Callers pass this as the target request code so the dialog reuses the target fragment's
         * view model; any other code makes the dialog use its own.
         */
        val MEDICINE_DOSAGE_REQUEST_CODE = 123
        private const val MEDICINE_KEY = "MEDICINE_KEY"

        /**
         * Stores the medicine as a parcelable in arguments for initArguments to read back; an
         * instance built any other way crashes there.
         */
        fun create(medicine: Medicine) = MedicineFlexibleDosageInputDialog().apply {
            arguments = bundleOf(MEDICINE_KEY to medicine)
        }
    }

    private lateinit var medicine: Medicine
    private lateinit var viewModel: MedicineListViewModel
    private lateinit var disposable: CompositeDisposable


    override fun onCreateDialog(
        savedInstanceState: Bundle?
    ): Dialog {
        val activity = getActivity()
        // Must be created before initViewModel, which adds the dismissal subscription to it.
        disposable = CompositeDisposable()
        initViewModel()
        val dialogBuilder = AlertDialog.Builder(activity!!)
        // Must run before the binding lines below, which read the medicine.
        initArguments()

        val binding = initBinding()
        binding.medicineName = medicine.name
        // toInt truncates, so a dosage of 2.7 is shown and copied as 2.
        binding.lastDosageTaken = medicine.dosage.toInt()

        val dialog = dialogBuilder.setView(binding.root).create()
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))

        // Clicking done does not close the dialog; it stays open until the view model emits on
        // dismissDialog.
        binding.doneButton.setOnClickListener {
            // Blank input becomes 0.0 through the ifEmpty default, and text that does not parse,
            // such as "1,5", also becomes 0.0 through the elvis fallback.
            viewModel.onFlexibleDosageInputted(
                medicine,
                binding.flexibleDosageInput.input.text.toString()
                    .ifEmpty { "0" }
                    .toDoubleOrNull() ?: 0.0
            )
        }

        binding.lastDosageTakenTextView.setOnClickListener {
            binding.flexibleDosageInput.input.setText(binding.lastDosageTaken.toString())
        }

        binding.cancelButton.setOnClickListener {
            dialog.cancel()
        }

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable.dispose()
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(getViewModelTargetFragment())
            .get(MedicineListViewModel::class.java)
        val dismissalDisposable = viewModel.dismissDialog.subscribe(
            { dialog!!.dismiss() },
            { logOnError(it) }
        )
        disposable.add(
            dismissalDisposable
        )
    }

    // Shares the target fragment's view model when opened for a dosage request
    private fun getViewModelTargetFragment(): Fragment {
        // When the code matches, targetFragment must be set, otherwise the !! throws.
        return if (targetRequestCode == MEDICINE_DOSAGE_REQUEST_CODE) targetFragment!!
                else this
    }

    private fun initBinding(): DialogMedicineFlexibleDosageInputBinding {
        val activity = requireActivity()
        val inflater = activity.layoutInflater
        return DataBindingUtil.inflate(
            inflater,
            R.layout.dialog_medicine_flexible_dosage_input,
            null,
            false
        )
    }

    private fun initArguments() {
        arguments!!.run {
            // Both !! throw if the dialog was not built through create.
            medicine = getParcelable(MEDICINE_KEY)!!
        }
    }
}
