/*
 * Drives the custom workouts list screen: it shows loading, watches premium status and fills the
 * view from the server or the local repository. onViewReady must run before any premium event is
 * logged, because it creates the events logger that logCustomWorkoutsPremiumEvent dereferences
 * with !!. A remote load saves the server list, adds the unsynced local workouts and hands the
 * result to onDataLoaded. onDataLoaded also keeps the list, and onNewWorkout uses its size to
 * limit non-premium users. detachView unregisters the premium observer and swaps in the NULL view,
 * so callbacks that arrive after detaching reach that placeholder rather than the old screen.
 */
package com.tellalio.android.argus.customworkouts

import android.content.Context
import android.os.Bundle
import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.customworkouts.api.CustomWorkoutsRequest
import com.tellalio.android.argus.customworkouts.api.CustomWorkoutsResponse
import com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepository
import com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepositoryImpl
import com.tellalio.android.argus.customworkouts.tasks.DeleteCustomWorkoutTask
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.paid.PaidFeaturesHelper
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.facebook.appevents.AppEventsLogger

class CustomWorkoutsListPresenter(private var view: CustomWorkoutsListContract.View) :
        CustomWorkoutsListContract.Presenter,
        PremiumStatusHandler.PremiumWatcher {

    /**
     * Stays false until the first premium update arrives, so a list loaded before then is treated
     * as non-premium by setNoWorkoutsVisible and onNewWorkout.
     */
    private var isPremium: Boolean = false
    private val repo: CustomWorkoutsRepository = CustomWorkoutsRepositoryImpl()
    /**
     * Holds the last list shown; only its size is read, by onNewWorkout.
     */
    private var workouts: List<WorkoutDetailsDataModel> = emptyList()
    private var eventsLogger: AppEventsLogger? = null

    override fun onViewReady() {
        view.setLoadingVisible(true)
        PremiumStatusHandler.addPremiumObserver(this)
        eventsLogger = AppEventsLogger.newLogger(AppContextProvider.getContext())
    }

    /**
     * true reads only the local repository; false tries the server first and falls back to local
     * data.
     */
    override fun onDataRequested(justLocal: Boolean) {
        if (justLocal) {
            getOfflineWorkouts()
        } else {
            refreshApiWorkouts()
        }
    }

    override fun update(observable: LooperAwareObservable<PremiumStatus>?, data: PremiumStatus?) {
        // A paid build counts as premium whatever the status says, and the premium prompt is shown
        // only to non-premium users.
        isPremium = PremiumStatus.isPremium(data) || PaidFeaturesHelper.isPaidApp()
        view.setPremiumVisible(!isPremium)
    }

    private fun refreshApiWorkouts() {
        if (SessionController.getDefaultSession() == null) {
            getOfflineWorkouts()
        } else {
            API.getInstance().asyncCallRequest(CustomWorkoutsRequest(SessionController.getDefaultSession()!!), object : API.OnAPIAsyncResponse<CustomWorkoutsResponse> {
                override fun onAPIRequestSuccess(request: APIRequest<CustomWorkoutsResponse>?, response: CustomWorkoutsResponse) {
                    // Server entries with an empty workoutName are dropped before saving, and
                    // unsynced local workouts are appended after the saved ones so they still
                    // appear.
                    val list = response.data.filter { !TextUtils.isEmpty(it.workoutName) }
                    val saved = repo.saveWorkouts(list)
                    val unsynced = repo.getUnsyncedWorkouts()
                    onDataLoaded(saved + unsynced)
                }

                override fun onAPIRequestFailure(request: APIRequest<CustomWorkoutsResponse>?, exception: APIException?) {
                    exception?.printStackTrace()
                    view.setLoadingVisible(false)
                    // On a failed request the local copy is shown instead, so the list still fills
                    // while offline.
                    getOfflineWorkouts()
                }
            })
        }

    }

    private fun getOfflineWorkouts() {
        onDataLoaded(repo.getWorkouts())
    }

    fun onDataLoaded(data: List<WorkoutDetailsDataModel>) {
        view.setLoadingVisible(false)
        view.setNoWorkoutsVisible(data.isEmpty(), isPremium)
        view.showWorkouts(data)
        view.setCreateWorkoutVisible(true)
        workouts = data
    }

    override fun onNewWorkout() {
        // For example, a non-premium user with 2 workouts gets the premium dialog, while one with
        // 1 workout goes on to create.
        if (!isPremium && workouts.size >= 2) {
            view.showPremiumDialog()
        } else {
            view.navigateToCreateWorkout()
        }
    }

    override fun onGoPremium() {
        TellalioEventBus.premiumScreenRequested(AppContextProvider.getContext())
        logCustomWorkoutsPremiumEvent("Custom Workout - Go Premium")
    }

    override fun onPremiumRequested(context: Context) {
        TellalioEventBus.premiumScreenRequested(AppContextProvider.getContext())
        logCustomWorkoutsPremiumEvent("CustomWorkout")
    }

    /**
     * Sends the same screen name both to the Facebook app events logger and to CleverTap.
     */
    private fun logCustomWorkoutsPremiumEvent(screenName: String) {
        val bundle = Bundle()
        bundle.putString("Selection Screen", screenName)
        eventsLogger!!.logEvent("AA_Application Premium Select", bundle)
        CleverTapEventsLogger().logPremiumPageEvents("Premium Page Viewed", screenName)
    }

    override fun detachView() {
        PremiumStatusHandler.removePremiumObserver(this)
        view = CustomWorkoutsListContract.View.NULL
    }

    /**
     * Removes the workout locally first and reloads the list from the repository; the server
     * delete task starts only when backendId is positive.
     */
    override fun onDeleteWorkout(workout: WorkoutDetailsDataModel) {
        repo.deleteWorkout(workout)
        onDataRequested(true)
        if (workout.backendId > 0) {
            DeleteCustomWorkoutTask.start(workout.backendId)
        }
    }

}
