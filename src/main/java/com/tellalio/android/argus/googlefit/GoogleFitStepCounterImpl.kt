/*
 * Wraps the Google Fit Recording and History clients in RxJava types to keep a cumulative
 * step-count recording subscription and to read today's step total. Each call asks
 * GoogleFitService whether the integration is enabled and for the signed-in account. Unsubscribe
 * and readDailyStepTotal first run isSubscribed, so they only contact Fit when a step subscription
 * already exists. Client lookups throw when no account is signed in, and because they run inside
 * the create lambdas, that throw reaches subscribers as a stream error.
 */
package com.tellalio.android.argus.googlefit

import android.app.Activity
import android.content.Context

import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.HistoryClient
import com.google.android.gms.fitness.RecordingClient
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Subscription

import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.Single
import io.reactivex.SingleEmitter

class GoogleFitStepCounterImpl @JvmOverloads constructor(private val context: Context = AppContextProvider.getContext(), private val googleFitService: GoogleFitService = GoogleFitServiceImpl()) : GoogleFitStepCounter {

    companion object {
        private val TAG = GoogleFitStepCounterImpl::class.java.simpleName
        /**
         * Subscribing and subscription checks use this cumulative type, while readDailyStepTotal
         * reads the delta type.
         */
        private val STEPS_DATA_TYPE = DataType.TYPE_STEP_COUNT_CUMULATIVE
    }

    override fun subscribe(activity: Activity): Single<Boolean> {
        // Emits true once Fit confirms the subscription and false when the integration is
        // disabled. Any other failure becomes an error.
        return Single.create { emitter: SingleEmitter<Boolean> ->
            if (isIntegrationEnabled) {
                Log.i(TAG, "integration is enabled!")
                val subscribeTask = requireSignedInRecordingClient()
                        .subscribe(STEPS_DATA_TYPE)
                subscribeTask
                        .addOnSuccessListener {
                            Log.i(TAG, "Successfully subscribed!")
                            emitter.onSuccess(true)
                        }
                        .addOnFailureListener { e: Exception ->
                            Log.w(TAG, "There was a problem subscribing.")
                            // A resolvable failure starts the resolution flow on the given
                            // activity and gives the emitter no value. Only a throw from
                            // startResolutionForResult is reported, wrapped in a RuntimeException.
                            if (e is ResolvableApiException) {
                                try {
                                    Log.w(TAG, "startResolutionForResult")
                                    // 6 is the request code delivered back to the activity with the resolution result
                                    e.startResolutionForResult(activity, 6)
                                } catch (t: Throwable) {
                                    emitter.onError(RuntimeException(t))
                                }
                            } else {
                                emitter.onError(RuntimeException(e))
                            }
                        }
            } else {
                // A disabled integration is not treated as an error, so callers get false instead
                // of a failure.
                emitter.onSuccess(false)
            }
        }
    }

    override fun unsubscribe(): Completable {
        return isSubscribed().flatMapCompletable { alreadySubscribed: Boolean? ->
            Log.i(TAG, "trying to unsubscribe... alreadySubscribed=$alreadySubscribed")
            // The Single from isSubscribed never emits null, so the non-null assertion holds. A
            // false result completes at once without building a client.
            if (alreadySubscribed!!) {
                Completable.create { emitter: CompletableEmitter ->
                    val dataType = STEPS_DATA_TYPE
                    requireSignedInRecordingClient()
                            .unsubscribe(dataType)
                            .addOnSuccessListener {
                                Log.i(TAG, "Successfully unsubscribed for data type: $dataType")
                                emitter.onComplete()
                            }
                            .addOnFailureListener { e: Exception ->
                                Log.i(TAG, "Failed to unsubscribe for data type: $dataType")
                                // The failure is passed on unwrapped, unlike subscribe, which
                                // wraps it in RuntimeException.
                                emitter.onError(e)
                            }
                }
            } else Completable.complete()
        }
    }

    override fun readDailyStepTotal(): Maybe<DataSet> {
        return isSubscribed().flatMapMaybe { alreadySubscribed: Boolean? ->
            Log.i(TAG, "Reading daily step total... alreadySubscribed=$alreadySubscribed")
            // If no step subscription exists, the Maybe completes empty, so subscribers get no
            // DataSet rather than an error.
            if (alreadySubscribed!!) {
                Maybe.create { emitter: MaybeEmitter<DataSet> ->
                    requireSignedInHistoryClient()
                            .readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
                            .addOnSuccessListener { dataSet: DataSet ->
                                emitter.onSuccess(dataSet)
                                // Maybe terminates on onSuccess, so this later onComplete has no
                                // effect.
                                emitter.onComplete()
                            }
                            .addOnFailureListener { e: Exception -> emitter.onError(e) }
                }
            } else Maybe.empty()
        }
    }

    override fun isSubscribed(): Single<Boolean> {
        return Single.create { emitter: SingleEmitter<Boolean> ->
            val integrationEnabled = isIntegrationEnabled
            Log.i(TAG, "Checking is subscribed... $integrationEnabled")
            // The enabled flag is read once into a local, so the log line and the branch see the
            // same value.
            if (integrationEnabled) {
                requireSignedInRecordingClient().listSubscriptions()
                        .addOnSuccessListener { subscriptions: List<Subscription> ->
                            var isSubscribed = false
                            for (subscription in subscriptions) {
                                // Subscriptions are matched by data type equality, and the loop
                                // stops at the first hit. For example, a list holding a distance
                                // subscription and a cumulative step subscription yields true.
                                if (subscription.dataType == STEPS_DATA_TYPE) {
                                    isSubscribed = true
                                    break
                                }
                            }
                            emitter.onSuccess(isSubscribed)
                        }
                        .addOnFailureListener { e: Exception ->
                            Log.d(e.message)
                            // A failed listing is reported as false, not as an error, so
                            // unsubscribe and readDailyStepTotal then act as if nothing were
                            // subscribed.
                            emitter.onSuccess(false)
                        }
            } else {
                emitter.onSuccess(false)
            }
        }
    }

    internal fun requireSignedInRecordingClient(): RecordingClient =
            Fitness.getRecordingClient(context, requireSignedInAccount())
    internal fun requireSignedInHistoryClient(): HistoryClient =
            Fitness.getHistoryClient(context, requireSignedInAccount())
    /**
     * Throws IllegalStateException when the service has no account. Every call site runs inside a
     * create lambda, so the throw becomes onError.
     */
    private fun requireSignedInAccount(): GoogleSignInAccount =
            signInAccount ?: throw IllegalStateException("Account not signed in!")
    private val signInAccount: GoogleSignInAccount?
        get() = googleFitService.signInAccount
    /**
     * Read from the service on every access, never cached, so each call sees the current enabled
     * state.
     */
    internal val isIntegrationEnabled: Boolean
        get() = googleFitService.isIntegrationEnabled
}
