/*
 * Shows a confirmation dialog whose single OK button forwards its click to the host. The host
 * context must implement DosageUpdatingDialogListener, and onAttach casts it, so the listener is
 * set before onCreateDialog wires the button. The OK handler does not dismiss the dialog. Instead
 * the listener receives the dialog interface and decides whether to close it.
 */
package com.tellalio.android.argus.v3logger.form.meds.fixed_flexible

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import com.tellalio.android.argus.R
import com.tellalio.android.argus.databinding.FixedFlexibleDosageStartUpdatingMedicinesDialogBinding

class StartUpdatingFixedFlexibleDosagesDialog : DialogFragment() {

    companion object {
        fun create() = StartUpdatingFixedFlexibleDosagesDialog()
    }

    interface DosageUpdatingDialogListener {
        fun onDosageUpdatingDialogOkClick(dialog: DialogInterface)
    }

    /**
     * Reading this before onAttach has run throws UninitializedPropertyAccessException.
     */
    internal lateinit var listener: DosageUpdatingDialogListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the DosageUpdatingDialogListener so we can send events to the host
            listener = context as DosageUpdatingDialogListener
        } catch (e: ClassCastException) {
            // The context doesn't implement the interface, throw exception
            throw ClassCastException(context.toString()
                    + " must implement " + DosageUpdatingDialogListener::class.java)
        }
    }

    override fun onCreateDialog(
        savedInstanceState: Bundle?
    ): Dialog {
        val activity = getActivity()
        val dialogBuilder = AlertDialog.Builder(activity!!)
        val inflater = requireActivity().layoutInflater
        val binding: FixedFlexibleDosageStartUpdatingMedicinesDialogBinding =
            DataBindingUtil.inflate(
                inflater,
                R.layout.fixed_flexible_dosage_start_updating_medicines_dialog,
                null,
                false
            )

        val dialog = dialogBuilder.setView(binding.root).create()

        // Colour 0 is fully transparent, so only the inflated layout's own background shows around
        // the content.
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))

        // The OK button sits inside a nested binding, reached through its layout property.
        binding.layout.okButton.setOnClickListener {
            // The dialog is passed along so the host can dismiss it after handling the click.
            listener.onDosageUpdatingDialogOkClick(dialog)
        }
        return dialog
    }
}
