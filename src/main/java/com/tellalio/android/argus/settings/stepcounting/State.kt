/*
 * Base class for the step-counting settings strategies. Subclasses supply the service,
 * notification, client-option and broadcast hooks, while the toggle flow and Google Fit preference
 * handling live here. onStepCountingToggled saves the setting. When counting is enabled, it
 * broadcasts and then starts either Google Fit or the step counter service, depending on the
 * selected client option.
 */
package com.tellalio.android.argus.settings.stepcounting

import com.tellalio.android.argus.R
import com.tellalio.android.argus.settings.SharedPreferencesHelper
import com.tellalio.android.argus.settings.StepSettingsHelper
import com.tellalio.android.argus.utils.Log

abstract class State(protected val activity: StepCountingSettingsActivity) {
    abstract fun bindService()
    abstract fun cleanUpService()
    abstract fun handleShowNotificationChange(showNotification: Boolean)
    abstract fun handleStepCounterChange(useGoogleFit: Boolean)
    abstract fun addStepCounterClientOption()
    abstract fun sendStepCountingToggledBroadcast()

    /**
     * Hook to tweak stepCountingOptionTitle
     */
    open val stepCountingOptionTitle by lazy {
        activity.getString(R.string.activity_settings_step_counting)
    }

    /**
     * Example: enabled=true with Google Fit selected saves, broadcasts, enables the selector and
     * activates Google Fit. enabled=false only saves and disables the selector, stopping nothing
     * here.
     */
    open fun onStepCountingToggled(enabled: Boolean) {
        Log.d(StepCountingSettingsActivity.LOG_TAG, "StepCounting enabled : $enabled")
        StepSettingsHelper.setStepCountingEnabled(enabled)
        if (enabled) {
            sendStepCountingToggledBroadcast()
        }
        // Runs for both values, so turning counting off also disables the client selector.
        activity.toggleSelectClientOptionEnabled(enabled)
        if (enabled && activity.isGoogleFitClientOptionSelected()) {
            activity.activateGoogleFit()
        } else if (enabled && !activity.isGoogleFitClientOptionSelected()) {
            activity.startStepCounterService()
        }
    }

    open fun onGoogleFitActivated(){
        SharedPreferencesHelper.setUseGoogleFit(true)
    }

    open fun onGoogleFitDeactivated(){
        //Hook. Do nothing.
    }

    /**
     * Defaults that subclasses override with getters to hide the client selector or drop the
     * notification option.
     */
    open val selectClientOptionStaysInvisible = false
    open val shouldAddStepCountingNotificationOption = true
}
