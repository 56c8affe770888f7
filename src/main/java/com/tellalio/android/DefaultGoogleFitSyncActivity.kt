/*
 * Supplies GoogleFitSyncActivity's completion intent, a SignMeUpActivity starting intent that is
 * built lazily on first access.
 */
package com.tellalio.android

import android.content.Intent
import com.tellalio.android.argus.googlefit.GoogleFitSyncActivity
import com.tellalio.android.argus.onboarding.SignMeUpActivity

class DefaultGoogleFitSyncActivity : GoogleFitSyncActivity() {
    override val syncCompletionIntent: Intent by lazy {
        SignMeUpActivity.createStartingIntent(this)
    }
}
