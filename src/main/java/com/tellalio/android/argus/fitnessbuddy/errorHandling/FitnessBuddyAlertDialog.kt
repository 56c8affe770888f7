/*
 * Shows an alert with the fitness error title and message and a single OK button that dismisses
 * it; each call to show builds a new dialog on the given context.
 */
package com.tellalio.android.argus.fitnessbuddy.errorHandling

import android.app.AlertDialog
import android.content.Context
import com.tellalio.android.argus.exercises.R

/**
 * The dialog shown when fitness data could not be loaded.
 */
class FitnessBuddyAlertDialog(private val context: Context) {

    fun show() {
        AlertDialog.Builder(context)
            .setTitle(R.string.fitness_buddy_error_title)
            .setMessage(R.string.fitness_buddy_error_message)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
