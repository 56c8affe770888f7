/*
 * Settings strategy for when Google Fit is the only step source. The hooks for the local service,
 * the notification, the client choice and the broadcast are left as no-ops. Toggling step counting
 * saves the setting and asks the activity to activate or deactivate Google Fit. Activation stores
 * the use-Google-Fit preference through the base class, then subscribes one lazily created Google
 * Fit counter; deactivation unsubscribes that same counter. Each request's disposable is handed to
 * activity.registerDetachAction.
 */
package com.tellalio.android.argus.settings.stepcounting

import com.tellalio.android.argus.R
import com.tellalio.android.argus.googlefit.GoogleFitStepCounter
import com.tellalio.android.argus.googlefit.GoogleFitStepCounterImpl
import com.tellalio.android.argus.settings.StepSettingsHelper
import com.tellalio.android.argus.utils.ioCompletable
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError

class GoogleFitOnlyState(activity: StepCountingSettingsActivity)
    :State(activity) {
    /**
     * Overrides the base title with the Google Fit string, still read lazily from the activity on
     * first access.
     */
    override val stepCountingOptionTitle by lazy {
        activity.getString(R.string.activity_settings_step_counting_google_fit)
    }

    override fun handleShowNotificationChange(showNotification: Boolean) {
        //Do nothing.
    }

    /**
     * Returns false where the base default is true, so this state opts out of the step-counting
     * notification option.
     */
    override val shouldAddStepCountingNotificationOption
        get()= false
    override fun addStepCounterClientOption() {
        //Do nothing.
    }
    /**
     * Created on the first activation or deactivation, so both calls share one counter instance
     * bound to this activity.
     */
    private val stepCounterGoogleFit: GoogleFitStepCounter by lazy { GoogleFitStepCounterImpl(activity) }

    /**
     * Overrides the base default of false.
     */
    override val selectClientOptionStaysInvisible
        get()= true

    override fun bindService() {
        //Do nothing.
    }

    override fun handleStepCounterChange(useGoogleFit: Boolean) {
        //Do nothing.
    }

    override fun sendStepCountingToggledBroadcast() {
        //Do nothing.
    }

    override fun onGoogleFitActivated() {
        // The base call stores the use-Google-Fit preference before the subscription is requested.
        super.onGoogleFitActivated()
        // Success is ignored and errors are only logged, so a failed subscribe gives the user no
        // feedback.
        val disposable = stepCounterGoogleFit
                .subscribe(activity)
                .ioSingle()
                .subscribe({
                    //Successfully subscribed
                }, { error ->
                    logOnError(error)
                })
        // Registering the disposable with the activity lets the pending subscription be disposed
        // instead of outliving the screen.
        activity.registerDetachAction { disposable.dispose() }
    }

    override fun cleanUpService() {
        //Do nothing.
    }

    override fun onGoogleFitDeactivated() {
        // There is no super call because the base hook is empty, so the stored use-Google-Fit
        // preference is not cleared here.
        val disposable = stepCounterGoogleFit
                .unsubscribe()
                .ioCompletable()
                .subscribe({
                    //Successfully unsubscribed
                },{error->
                    logOnError(error)
                })
        activity.registerDetachAction { disposable.dispose() }
    }

    override fun onStepCountingToggled(enabled: Boolean) {
        // Unlike the base, this ignores the selected client option and also deactivates Google Fit
        // when counting is turned off. The setting is saved as in the base.
        StepSettingsHelper.setStepCountingEnabled(enabled)
        if(enabled){
            activity.activateGoogleFit()
        }else{
            activity.deactivateGoogleFit()
        }
    }
}
