package com.tellalio.android.argus.activity

import android.content.Context
import android.content.Intent
import com.tellalio.android.argus.googlefit.GoogleFitSyncActivity
import com.tellalio.android.argus.onboarding.CompletionSetup

/**
 * Google Fit step of the calorie app's onboarding: after connecting (or skipping) the user goes on
 * to the completion screen with the computed daily calorie budget.
 */
class CMGoogleFitSyncActivity : GoogleFitSyncActivity() {

    /**
     * Built lazily because the activity cannot act as a Context until it has been created.
     */
    override val syncCompletionIntent: Intent by lazy {
        Intent(this, CompletionSetup::class.java)
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, CMGoogleFitSyncActivity::class.java))
        }
    }
}
