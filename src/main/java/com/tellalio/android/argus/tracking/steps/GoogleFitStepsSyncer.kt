/*
 * Reads today's step total from the Google Fit step counter and sends it both to the API as a
 * steps ping and to the check-in sync service. subscribeIfNeededAndSync first asks the counter
 * whether it is subscribed. If it is, it connects to the check-in sync service and syncs. If not,
 * it subscribes through the given activity, then connects and syncs. Each path binds the service
 * through its own CheckinsSyncServiceConnectionHelper and unbinds it when the sync completes or
 * fails, and a zero-step day is read but neither sent nor synced.
 */
package com.tellalio.android.argus.tracking.steps

import android.app.Activity
import android.content.Context
import android.util.Pair

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.StepsPingRequest
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService
import com.tellalio.android.argus.googlefit.GoogleFitStepCounter
import com.tellalio.android.argus.googlefit.GoogleFitStepCounterImpl
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.Field

import io.reactivex.Completable
import io.reactivex.Single

import java.util.GregorianCalendar
import java.util.Locale

/**
 * Both dependencies have defaults, the app context and a GoogleFitStepCounterImpl, so the class
 * can be built with no arguments.
 */
class GoogleFitStepsSyncer(
    private val context: Context = AppContextProvider.getContext(),
    private val googleFitStepCounter: GoogleFitStepCounter = GoogleFitStepCounterImpl()
) : StepsSyncer {

    companion object {
        val LOG_TAG: String = GoogleFitStepsSyncer::class.java.name
    }

    override fun subscribeIfNeededAndSync(
        activity: Activity,
        listener: AsyncStepsUpdater.ActionListener?
    ): Single<Boolean> {
        Log.d(LOG_TAG, "subscribeIfNeededAndSync")
        // Emits true once a sync completes. On the subscribe path it can also emit false, when
        // subscribing fails or no service pair is obtained.
        return isSubscribed()
            .flatMap {
                if (it) {
                    Log.d(LOG_TAG, "subscribeIfNeededAndSync is subscribed so sync")
                    sync(listener).toSingleDefault(true)
                } else {
                    Log.d(LOG_TAG, "subscribeIfNeededAndSync is not subscribed so subscribeAndSync")
                    subscribeAndSync(activity, listener)
                }
            }
    }

    /**
     * A failed subscription turns into Single.just(false), and the next step detects this by the
     * value being a Boolean rather than the Pair that connect() emits.
     */
    private fun subscribeAndSync(
        activity: Activity,
        listener: AsyncStepsUpdater.ActionListener? = null
    ): Single<Boolean> {
        val checkInsSyncServiceHelper = CheckinsSyncServiceConnectionHelper(context)
        return googleFitStepCounter.subscribe(activity)
            .flatMap { subscriptionSuccessful ->
                if (subscriptionSuccessful) {
                    checkInsSyncServiceHelper.connect()
                } else {
                    Single.just(false)
                }
            }
            .flatMap { connection ->
                if (connection is Boolean) {
                    Single.just(false)
                } else {
                    // Anything that is not a Boolean is treated as the service Pair. Only its
                    // second element, the service interface, is passed on to the sync.
                    connection as Pair<CheckInsSyncService, ICheckInsSyncService>
                    return@flatMap sync(connection.second, listener)
                        .doOnComplete {
                            Log.d(LOG_TAG, "sync success")
                            // Unbinding runs on both completion and error, so the connection is
                            // released on either outcome.
                            checkInsSyncServiceHelper.unbindService()
                        }
                        .doOnError { checkInsSyncServiceHelper.unbindService() }
                        .toSingleDefault(true)
                }
            }
    }

    /**
     * Used on the already-subscribed path. It opens its own connection helper on every call,
     * because no helper exists yet on this path.
     */
    private fun sync(listener: AsyncStepsUpdater.ActionListener?): Completable {
        val checkInsSyncServiceHelper = CheckinsSyncServiceConnectionHelper(context)
        return checkInsSyncServiceHelper.connect()
            .flatMapCompletable {
                sync(it.second, listener)
                    .doOnComplete {
                        Log.d(LOG_TAG, "sync success")
                        checkInsSyncServiceHelper.unbindService()
                    }
                    .doOnError { checkInsSyncServiceHelper.unbindService() }
            }
    }

    /**
     * The Completable completes whenever the step read succeeds, whether or not the steps were
     * sent. syncSteps is called inside the flatMap, and an error from readDailyStepTotal
     * propagates to the caller.
     */
    private fun sync(syncService: ICheckInsSyncService?, actionListener: AsyncStepsUpdater.ActionListener? = null): Completable {
        return googleFitStepCounter.readDailyStepTotal()
            .flatMapCompletable {
                val steps = it.getSteps()
                Log.d(LOG_TAG, "Got steps $steps")
                if (validateSteps(steps)) {
                    syncSteps(steps, StepsCheckInSyncer.Default(context, syncService), actionListener)
                }
                Completable.complete()
            }
    }

    /**
     * The value in the first data point's steps field is taken as the day's total, and an empty
     * data set counts as 0. For example, a first data point holding 4,200 steps yields 4200.
     */
    private fun DataSet.getSteps(): Int {
        return if (this.dataPoints.isNotEmpty()) {
            this.dataPoints[0].getValue(Field.FIELD_STEPS).asInt()
        } else {
            0;
        }
    }

    /**
     * Only zero is rejected, so any non-zero count, negative ones included, goes on to be sent.
     */
    private fun validateSteps(steps: Int): Boolean {
        return steps != 0
    }

    private fun isSubscribed(): Single<Boolean> {
        return googleFitStepCounter.isSubscribed()
    }

    override fun unsubscribe(): Completable {
        return googleFitStepCounter.unsubscribe()
    }

    /**
     * Sends the count twice: as a StepsPingRequest to the API, and to the check-in syncer as one
     * span keyed by tomorrow's midnight that covers today's midnight to tomorrow's midnight, with
     * live set to true.
     */
    private fun syncSteps(
        steps: Int,
        stepsSyncer: StepsCheckInSyncer,
        actionListener: AsyncStepsUpdater.ActionListener?
    ) {
        // Create working data
        val startTimestamp = DateUtils.getTodaysMidnightTimestamp()
        val endTimestamp = DateUtils.getTommorowsMidnightTimestamp()
        val session = SessionController.getDefaultSession()
        // The day index comes from the current time in this calendar's time zone.
        val calendar = GregorianCalendar.getInstance(Locale.getDefault())
        val timestampInDays = DateUtils.countTimestampInDaysFromTimestampInMilliseconds(
            calendar.timeInMillis,
            calendar.timeZone
        )
        // The calendar is reused, so it is moved to tomorrow's midnight only after the day index
        // has been taken from the current time. The offset is the zone's offset at that instant
        // divided by DateUtils.HOUR_IN_MILISECONDS.
        calendar.timeInMillis = endTimestamp
        // Time zone offset in hours at tomorrow's midnight
        val timeZoneOffset = calendar.timeZone.getOffset(endTimestamp).toLong().toDouble() / DateUtils.HOUR_IN_MILISECONDS
        // The same currentTime serves as both the ping's time and the check-in end time, so the
        // two records agree.
        val currentTime = System.currentTimeMillis()
        // Send steps to API
        API.getInstance().asyncCallRequest(
            StepsPingRequest(
                session,
                steps,
                timestampInDays,
                currentTime,
                timeZoneOffset
            ),
            object : API.OnAPIAsyncResponse<Boolean> {
                // The ping's outcome is not used. Both callbacks are empty, and the check-in sync
                // below runs regardless.
                override fun onAPIRequestSuccess(request: APIRequest<Boolean>?, response: Boolean?) {
                }

                override fun onAPIRequestFailure(request: APIRequest<Boolean>?, exception: APIException?) {
                }
            }
        )
        // Sync to check-in
        stepsSyncer.sync(
            timestampInDays,
            startTimestamp,
            currentTime,
            steps,
            sortedMapOf(endTimestamp to StepSpanData(steps, startTimestamp, endTimestamp)),
            true,
            actionListener
        )
    }
}
