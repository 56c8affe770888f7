package com.tellalio.android.argus.settings.stepcounting

import android.content.Intent
import com.tellalio.android.argus.R
import com.tellalio.android.argus.settings.SharedPreferencesHelper
import com.tellalio.android.argus.settings.StepSettingsHelper
import com.tellalio.android.argus.tracking.steps.StepCounterService
import com.tellalio.android.argus.utils.Log

/**
 * The usual step counting settings: the phone's pedometer or Google Fit as the step source, and
 * the ongoing steps notification. Changes reach the running step counter service through its
 * in-app broadcasts.
 */
class DefaultState(activity: StepCountingSettingsActivity) : State(activity) {

    override fun bindService() {
        // The counter service runs on its own; it only has to be running while counting is on.
        if (StepSettingsHelper.isStepCountingEnabled()) {
            activity.startStepCounterService()
        }
    }

    override fun cleanUpService() {
        // Nothing is held: the service keeps running after the screen closes.
    }

    override fun handleShowNotificationChange(showNotification: Boolean) {
        StepSettingsHelper.setStepCountingNotificationEnabled(showNotification)
        sendToService(Intent(ACTION_NOTIFICATION_VISIBILITY_CHANGED)
                .putExtra(StepCounterService.STEP_NOTIFICATION_VISIBLE, showNotification))
    }

    override fun handleStepCounterChange(useGoogleFit: Boolean) {
        Log.d(StepCountingSettingsActivity.LOG_TAG, "Step source: ${if (useGoogleFit) "Google Fit" else "pedometer"}")
        if (useGoogleFit) {
            // The preference is stored once Google Fit is authorized (onGoogleFitActivated).
            activity.activateGoogleFit()
        } else {
            activity.deactivateGoogleFit()
        }
        sendToService(Intent(ACTION_METHOD_CHANGED).putExtra(EXTRA_GOOGLE_FIT, useGoogleFit))
    }

    override fun addStepCounterClientOption() {
        val fragment = activity.getFragmentById(R.id.fragment_settings_pedometer_option) ?: return
        activity.settingsHelper?.addStepCounterOption(fragment, SharedPreferencesHelper.getUseGoogleFit())
        activity.toggleSelectClientOptionEnabled(StepSettingsHelper.isStepCountingEnabled())
    }

    override fun sendStepCountingToggledBroadcast() {
        sendToService(Intent(ACTION_STEP_COUNTING_TOGGLED)
                .putExtra(EXTRA_STEP_COUNTING_ENABLED, StepSettingsHelper.isStepCountingEnabled()))
    }

    private fun sendToService(intent: Intent) {
        // The service's receivers are not exported, so the broadcast stays inside the app.
        intent.setPackage(activity.packageName)
        activity.sendBroadcast(intent)
    }

    companion object {
        private const val ACTION_STEP_COUNTING_TOGGLED = "com.tellalio.android.argus.service_step_counting_toggled"
        private const val ACTION_METHOD_CHANGED = "com.tellalio.android.argus.service_step_counting_method_changed"
        private const val ACTION_NOTIFICATION_VISIBILITY_CHANGED = "com.tellalio.android.argus.service_step_notification_visibility_changed"
        private const val EXTRA_GOOGLE_FIT = "googleFit"
        private const val EXTRA_STEP_COUNTING_ENABLED = "stepCountingEnabled"
    }
}
