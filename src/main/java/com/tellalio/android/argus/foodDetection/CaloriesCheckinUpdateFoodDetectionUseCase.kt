/*
 * Launches food detection from an activity or fragment and writes the detected foods into the
 * calories check-in. The launch overloads pass straight to one FoodLensService. The result
 * overloads resolve a Context and feed the protected method, which parses the result, binds the
 * check-ins sync service and loads the current calories check-in. It then merges the food logs
 * grouped by meal and saves the check-in. The subscription is disposed through a detach action
 * registered on the calling view.
 */
package com.tellalio.android.argus.foodDetection

import android.content.Context
import android.content.Intent
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.datetime.MealTimeHelper
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.framework.DisposableView
import com.tellalio.android.argus.utils.logOnError
import io.reactivex.functions.Consumer

/**
 * Helps to launch food detection and saves result in the calories checkin
 */
open class CaloriesCheckinUpdateFoodDetectionUseCase {
    companion object {
        private val LOG_TAG = CaloriesCheckinUpdateFoodDetectionUseCase::class.java.canonicalName
    }

    /**
     * This one service handles both launching detection and parsing its result.
     */
    protected val foodLensService : FoodDetectionService<FoodLensDetectionResult> = FoodLensService()

    fun launchDetectionForResult(activity: DisposableActivity) {
        Log.d(LOG_TAG, "launchDetectionForResult from $activity")
        foodLensService.launchDetectionForResult(activity)
    }

    /**
     * A call with only an activity resolves to the single-argument overload, because Kotlin
     * prefers the candidate that needs no defaults. This overload therefore runs only when a meal
     * is passed explicitly.
     */
    fun launchDetectionForResult(activity: DisposableActivity, meal: String = MealTimeHelper.getMealLabelByTimeOfDay()) {
        Log.d(LOG_TAG, "launchDetectionForResult from $activity")
        foodLensService.launchDetectionForResult(activity, meal)
    }

    fun launchDetectionForResult(fragment: DisposableFragment) {
        Log.d(LOG_TAG, "launchDetectionForResult from $fragment")
        foodLensService.launchDetectionForResult(fragment)
    }

    /**
     * As with the activity pair, a call with only a fragment goes to the single-argument overload
     * above.
     */
    fun launchDetectionForResult(fragment: DisposableFragment, meal: String = MealTimeHelper.getMealLabelByTimeOfDay()) {
        Log.d(LOG_TAG, "launchDetectionForResult from $fragment")
        foodLensService.launchDetectionForResult(fragment, meal)
    }

    fun handleDetectionResult(fragment: DisposableFragment, requestCode: Int, resultCode: Int, data: Intent?) {
        // A fragment with no context falls back to the application context, so the service can
        // still be bound.
        val context = fragment.context ?: AppContextProvider.getContext()
        handleDetectionResult(fragment, context, requestCode, resultCode, data)
    }

    fun handleDetectionResult(activity: DisposableActivity, requestCode: Int, resultCode: Int, data: Intent?) {
        handleDetectionResult(activity, activity as Context, requestCode, resultCode, data)
    }

    /**
     * Open so subclasses can change how a parsed result is applied.
     */
    protected open fun handleDetectionResult(disposableView: DisposableView, context: Context, requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(LOG_TAG, "handleDetectionResult from $disposableView")
        val result = foodLensService.parseDetectionResult(requestCode, resultCode, data)
        Log.d(LOG_TAG, "parseDetectionResult result $result")
        // A null parse ends here, before any service binding.
        if(result == null) {
            return
        }
        // A new helper is created for each result. The listener is set before bindService is
        // called, so the ready callback has somewhere to go.
        val connectionHelper = CheckinsSyncServiceConnectionHelper(context)
        connectionHelper.setOnServiceReadyListener(object : CheckinsSyncServiceConnectionHelper.OnServiceReadyListener {
            override fun onServiceReady(checkinsSyncService: CheckInsSyncService?, iCheckInsSyncService: ICheckInsSyncService?) {
                // The check-in is fetched for the current time, and the nullable service is
                // asserted to be present.
                val getCaloriesCheckinDisposable = CheckinServiceHelper.getCaloriesCheckin(checkinsSyncService!!, System.currentTimeMillis())
                        .subscribe(Consumer {
                            val foodLogsByMealMap = result.foodLogs
                                    .groupBy {
                                        it.meal
                                    }
                            CaloriesManager.updateCheckin(it, foodLogsByMealMap)
                            // Saves the check-in after CaloriesManager has merged the grouped logs
                            // into it.
                            CheckinSyncServiceAPI.createOrUpdateCheckin(context, it)
                        }, logOnError)
                // Disposing on detach stops the callback from running against a view that has gone
                // away.
                disposableView.registerDetachAction { getCaloriesCheckinDisposable.dispose() }
            }
        })
        connectionHelper.bindService()
    }
}
