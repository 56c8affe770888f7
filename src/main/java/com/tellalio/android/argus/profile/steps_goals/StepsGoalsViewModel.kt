/*
 * Holds the steps goal and the Google Fit connection state as LiveData, and calls the goals and
 * Google Fit services for the fragment. Goal values pass through progressLiveData: refresh loads
 * the stored goal, or the 7000 default, into it, and saveGoal sends whatever it holds to
 * GoalsService under the "steps" key. Google Fit setup runs in two stages, enabling the
 * integration and then authorizing the step counter. Each outcome is published through
 * googleFitState and googleFitError, and every Rx subscription is handed to disposeOnDetach.
 */
package com.tellalio.android.argus.profile.steps_goals

import android.app.Application

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData

import com.tellalio.android.argus.R
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.goal.AZGoal
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.googlefit.GoogleFitConnectionEvent
import com.tellalio.android.argus.googlefit.GoogleFitService
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl
import com.tellalio.android.argus.googlefit.SensorsGoogleFitStepCounter
import com.tellalio.android.argus.settings.SharedPreferencesHelper
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.computingCompletable
import com.tellalio.android.argus.utils.framework.DisposableViewModel

class StepsGoalsViewModel(application: Application) : DisposableViewModel(application) {

    protected var userProfileRepository: UserProfileRepository = UserProfileRepositoryImpl()

    private val googleFitStepCounter: SensorsGoogleFitStepCounter = SensorsGoogleFitStepCounter()
    private val googleFitService: GoogleFitService = GoogleFitServiceImpl()

    /**
     * Starts false, so the fragment shows the integrate button until init reads the real flag.
     */
    val googleFitState: MutableLiveData<Boolean> = MutableLiveData<Boolean>().also { it.value = false }
    val googleFitError: MutableLiveData<String> = MutableLiveData()

    private val goalsService: GoalsService = GoalsService.Default()

    companion object {
        // Used for both saving and reading the goal, so both sides always use the same key.
        private var GOAL_KEY = "steps"
    }

    /**
     * Has no value until refresh or the fragment sets one, and saveGoal requires a value.
     */
    val progressLiveData: MutableLiveData<Int> = MutableLiveData()

    fun init() {
        googleFitState.value = googleFitService.isIntegrationEnabled
    }

    fun onSeekBarProgressChanged() {
        // Called by the fragment's observer after every redraw, so each new value is saved.
        saveGoal()
    }

    fun saveGoal() {
        // Success is ignored and failures go only to logOnError, so a failed save is not shown to
        // the user and progressLiveData keeps the unsaved value.
        disposeOnDetach(
                goalsService
                        .registerTrackingStepsGoal(GOAL_KEY, progressLiveData.value!!.toDouble())
                        .computingCompletable()
                        .subscribe(
                                {},
                                logOnError
                        )
        )
    }

    fun refresh() {
        val goal: AZGoal? = goalsService.getGoalForSimpleType(GOAL_KEY)
        if (goal != null) {
            // A stored value is truncated by toInt, e.g. 7500.9 becomes 7500; a goal with no value
            // gives 0.
            progressLiveData.value = goal.value?.toInt() ?: 0
        } else {
            progressLiveData.value = StepsGoalsFragment.DEFAULT_PROGRESS
        }
    }

    fun integrateGoogleFit(fragment: Fragment) {
        disposeOnDetach(
                googleFitService.enableIntegration(fragment)
                        .subscribe({
                            // Only CONNECTED moves on to authorization. Any other event reports an
                            // error without changing googleFitState, while a stream failure also
                            // resets the state to false.
                            if (it == GoogleFitConnectionEvent.CONNECTED) {
                                onGoogleFitConnected(fragment)
                            } else reportGoogleFitError()
                        }, {
                            googleFitState.value = false
                            reportGoogleFitError()
                        })
        )
    }

    fun onGoogleFitConnected(fragment: Fragment) {
        disposeOnDetach(
                googleFitStepCounter.authorize(fragment.requireActivity())
                        .subscribe({
                            SharedPreferencesHelper.setUseGoogleFit(true)
                            googleFitState.value = true
                        }, {
                            googleFitState.value = false
                            reportGoogleFitError()
                        })
        )
    }

    fun reportGoogleFitError() {
        // The message is loaded from the application context, and the fragment's observer shows it
        // as a long error toast.
        googleFitError.value = AppContextProvider.getContext().getString(R.string.google_fit_error)
    }
}
