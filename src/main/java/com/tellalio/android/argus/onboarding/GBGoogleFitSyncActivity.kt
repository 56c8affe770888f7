/*
 * Google Fit sync screen whose completion intent opens AuthenticationActivity in a fresh task
 * without animation. start launches the screen from any Context.
 */
package com.tellalio.android.argus.onboarding

import android.content.Context
import android.content.Intent
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.googlefit.GoogleFitSyncActivity

class GBGoogleFitSyncActivity : GoogleFitSyncActivity() {

    /**
     * Lazy, so the intent is built on first read, once the activity can serve as a Context.
     */
    override val syncCompletionIntent: Intent by lazy {
        AuthenticationActivity.createStartingIntent(
            this,
            AuthenticationActivity.Params.CLEAR_TASK,
            AuthenticationActivity.Params.NEW_TASK,
            AuthenticationActivity.Params.NO_ANIMATION
        )
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, GBGoogleFitSyncActivity::class.java))
        }
    }
}
