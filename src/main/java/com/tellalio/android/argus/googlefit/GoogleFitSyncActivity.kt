/*
 * Runs an onboarding screen that offers to link step counting to Google Fit or to skip it, and
 * logs each choice as an app event. Tapping sync asks the GoogleFitService to enable the
 * integration and turns its connection events into either client authorization or an error toast.
 * A successful authorization broadcasts the step-counting change and stores the Google Fit
 * preference. The account-chooser result in onActivityResult also authorizes, then opens the
 * completion screen and closes this one. Subclasses supply that completion screen through
 * syncCompletionIntent.
 */
package com.tellalio.android.argus.googlefit

import android.os.Bundle
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.utils.ColorUtils
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap
import com.tellalio.android.argus.settings.SharedPreferencesHelper
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.UiUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.facebook.appevents.AppEventsLogger

abstract class GoogleFitSyncActivity : DisposableActivity() {
    /**
     * Assigned in onCreate before the click listeners exist, so the sync button can't reach it
     * uninitialized.
     */
    lateinit var googleFitService: GoogleFitService
    private val rawCaloriesColor = com.tellalio.android.argus.exercises.R.color.calories_color // not a color it is a resource id
    private fun getCaloriesColor(): Int {
        // Resolves the resource id to the actual color value
        return ContextCompat.getColor(this, rawCaloriesColor)
    }
    /**
     * Used only by authorizeGoogleFitClient, which asks it to authorize against this activity.
     */
    private lateinit var stepCounter: SensorsGoogleFitStepCounter
    /**
     * Lazy, so the logger is first built in onCreate by logOnboardingGoogleFit, once the activity
     * has its context.
     */
    private val appEventsLogger: AppEventsLogger by lazy { AppEventsLogger.newLogger(this) }

    companion object {
        private val TAG = GoogleFitSyncActivity::class.java.name

        /******** LOG EVENTS ************************************************/
        private const val AA_ONBOARDING_GFIT_LOG_EVENT_NAME = "AA_onboarding_gfit"

        private const val AA_ONBOARDING_GFIT_CONNECTED_LOG_EVENT_NAME = "AA_onboarding_gfit_connected"

        /**
         * Bundle key on the connected event, holding SYNC_CLICKED_LOG_VALUE (1) or
         * SYNC_SKIPPED_LOG_VALUE (0).
         */
        private const val SYNCH_LOG_KEY = "synch"

        /******** LOG VALUES ************************************************/
        private const val SYNC_CLICKED_LOG_VALUE = 1
        private const val SYNC_SKIPPED_LOG_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // build flavor check
        if (!"CM".equals("CM", ignoreCase = true)) {
            UiUtils.setupFullscreen(this)
        }
        // Must come before every findViewById below, including those in initBackArrow.
        setContentView(com.tellalio.android.argus.exercises.R.layout.activity_googlefit_sync)
        stepCounter = SensorsGoogleFitStepCounter()
        googleFitService = GoogleFitServiceImpl()
        initBackArrow()
        // Fired once per onCreate, so a recreated activity logs the screen again.
        logOnboardingGoogleFit()
        if ("CM".equals("CM", ignoreCase = true)) {
            UiUtils.changeDrawableBackground(
                findViewById<LinearLayout>(com.tellalio.android.argus.exercises.R.id.bottomlayout),
                this,
                rawCaloriesColor
            )
            ColorUtils.setStatusBarColor(this, getCaloriesColor(), getCaloriesColor())
        } else {
            UiUtils.changeDrawableBackground(
                findViewById<LinearLayout>(com.tellalio.android.argus.exercises.R.id.bottomlayout),
                this,
                com.tellalio.android.argus.exercises.R.color.white
            )
        }
        // The app name fills the placeholder in the google_fit_text format string.
        findViewById<XMLTypefaceTextView>(com.tellalio.android.argus.exercises.R.id.googleFitText).setText(
            getString(
                com.tellalio.android.argus.exercises.R.string.google_fit_text,
                getString(com.tellalio.android.argus.exercises.R.string.app_name)
            )
        )
        // The "clicked" event is logged as soon as the flow starts, without waiting for whether
        // the connection succeeds.
        findViewById<XMLTypefaceTextView>(com.tellalio.android.argus.exercises.R.id.syncGoogleFit).setOnClickListener {
            handleStepCounterChange()
            logOnboardingGfitConnected(SYNC_CLICKED_LOG_VALUE)
        }
        // Skipping logs 0, then goes straight to the completion screen and finishes, with no
        // Google Fit calls.
        findViewById<XMLTypefaceTextView>(com.tellalio.android.argus.exercises.R.id.skip).setOnClickListener {
            logOnboardingGfitConnected(SYNC_SKIPPED_LOG_VALUE)
            navigateToSyncCompletionActivity()
            finish()
        }
    }

    private fun logOnboardingGfitConnected(sync: Int) {
        val bundle = Bundle()
        bundle.putInt(SYNCH_LOG_KEY, sync)
        appEventsLogger.logEvent(AA_ONBOARDING_GFIT_CONNECTED_LOG_EVENT_NAME, bundle)
    }

    private fun logOnboardingGoogleFit() {
        appEventsLogger.logEvent(AA_ONBOARDING_GFIT_LOG_EVENT_NAME)
    }

    private fun handleStepCounterChange() {
        // Each tap starts a new subscription; a stream error is logged and shows the same toast as
        // a failed connection event, and the subscription is handed to disposeOnDestroy.
        googleFitService.enableIntegration(this)
            .subscribe(
                { googleFitConnectionEvent -> onGoogleFitConnectionEvent(googleFitConnectionEvent) },
                { throwable ->
                    Log.e(
                        TAG, throwable
                    )
                    onGoogleFitAuthorizationFailed()
                }
            ).also(::disposeOnDestroy)
    }

    /**
     * Only CONNECTED goes on to authorize the step counter; the listed failure and disconnect
     * events all show the error toast, and any other event is ignored.
     */
    private fun onGoogleFitConnectionEvent(googleFitConnectionEvent: GoogleFitConnectionEvent) {
        when (googleFitConnectionEvent) {
            GoogleFitConnectionEvent.AUTHORIZATION_FAILURE -> onGoogleFitAuthorizationFailed()
            GoogleFitConnectionEvent.CONNECTED -> authorizeGoogleFitClient()
            GoogleFitConnectionEvent.INTERNET_FAILURE -> onGoogleFitAuthorizationFailed()
            GoogleFitConnectionEvent.PLAY_SERVICES_FAILURE -> onGoogleFitAuthorizationFailed()
            GoogleFitConnectionEvent.DISCONNECTED -> onGoogleFitAuthorizationFailed()
            GoogleFitConnectionEvent.MISSING_ANDROID_PERMISSION -> onGoogleFitAuthorizationFailed()
            else -> {}
        }
    }

    private fun onGoogleFitAuthorizationFailed() {
        Toast.makeText(this, com.tellalio.android.argus.exercises.R.string.google_fit_error, Toast.LENGTH_LONG).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the account-chooser request is handled here; other request codes reach just the
        // superclass.
        if (requestCode == GoogleFitServiceImpl.GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION) {
            if (resultCode == RESULT_OK) {
                authorizeGoogleFitClient()
                // Navigation and finish follow right after authorization is started, without
                // waiting for its result.
                navigateToSyncCompletionActivity()
                finish()
            } else {
                onGoogleFitAuthorizationFailed()
            }
        }
    }

    private fun navigateToSyncCompletionActivity() {
        startActivity(syncCompletionIntent)
    }

    /**
     * On success it shows a toast, sends the broadcast, then sets the use-Google-Fit preference;
     * on error only the error toast appears and the preference stays unchanged.
     */
    private fun authorizeGoogleFitClient() {
        stepCounter.authorize(this)
            .subscribe(
                {
                    Toast.makeText(this@GoogleFitSyncActivity, "Google Fit connected!", Toast.LENGTH_LONG)
                        .show()
                    sendEnableGoogleFitBroadcast()
                    SharedPreferencesHelper.setUseGoogleFit(true)
                },
                {
                    onGoogleFitAuthorizationFailed()
                }
            ).also(::disposeOnDestroy)
    }

    private fun sendEnableGoogleFitBroadcast() {
        // Receivers registered for this action get the extra googleFit set to true.
        val googleFitIntent = Intent("com.tellalio.android.argus.service_step_counting_method_changed")
        googleFitIntent.putExtra("googleFit", true)
        sendBroadcast(googleFitIntent)
    }

    /**
     * Read on every navigation, so a subclass decides which screen follows both skip and
     * successful account selection.
     */
    abstract val syncCompletionIntent: Intent

    private fun initBackArrow() {
        val toolbarBackTextView = findViewById<CenteredCustomFontView>(com.tellalio.android.argus.exercises.R.id.toolbar_back_arrow)
        // The toolbar text shows the glyph that MaterialDesignIconMap returns for the key
        // "arrow_left", and tapping it finishes the activity.
        toolbarBackTextView.text = MaterialDesignIconMap.getInstance().get("arrow_left").toString()
        toolbarBackTextView.setOnClickListener { v: View? -> finish() }
    }
}
