/*
 * Shows a one-button welcome dialog built from an inflated layout. Callers use the companion's
 * show, which creates a fresh fragment and hands it to the given FragmentManager under the
 * class-name tag.
 */
package com.tellalio.android.argus.education

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.tellalio.android.argus.core.R

class EduLibWelcomeDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The builder is null when the fragment has no activity, and the elvis below turns that
        // into an IllegalStateException.
        val builder = activity?.let {
            AlertDialog.Builder(it)
        }

        return builder?.run {
            val inflater = requireActivity().layoutInflater

            setView(inflater.inflate(R.layout.dialog_edu_lib_welcome, null))
                    .setPositiveButton("Got it"){ dialog, id ->
                        // User clicked OK button
                    }

            // Create the AlertDialog
            create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    companion object {
        private val TAG = EduLibWelcomeDialog::class.java.simpleName

        fun show(fragmentManager: FragmentManager) {
            val fragment = EduLibWelcomeDialog()
            fragment.show(fragmentManager, TAG)
        }
    }
}
