/*
 * Streams live cumulative step counts from Google Fit's sensors API to a listener. authorize turns
 * the first connection event from the service into success or an error. start looks up a
 * cumulative step data source, but only when the integration is enabled. It then builds a sensor
 * request and registers a data point listener on a sensors client bound to the signed-in account.
 * stop removes that listener and disposes the lookup, while the latest count lives in the
 * companion's totalSteps, shared by every instance and re-sent by forceTrigger.
 */
package com.tellalio.android.argus.googlefit

import android.app.Activity
import android.content.Context
import android.util.Log

import com.tellalio.android.argus.StepCounterInterface
import com.tellalio.android.argus.googlefit.GoogleFitConnectionEvent.*
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.logOnError
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.SensorsClient
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.DataType.TYPE_STEP_COUNT_CUMULATIVE
import com.google.android.gms.fitness.request.DataSourcesRequest
import com.google.android.gms.fitness.request.OnDataPointListener
import com.google.android.gms.fitness.request.SensorRequest

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Maybe
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class SensorsGoogleFitStepCounter @JvmOverloads constructor(
    private val context: Context = AppContextProvider.getContext(),
    internal val service: GoogleFitService = GoogleFitServiceImpl()
) : StepCounterInterface {

    /**
     * Disposing this in stop means a data source lookup that finishes later emits nothing, so no
     * sensor listener gets registered.
     */
    private var counterDisposable: Disposable? = null
    /**
     * Kept so that stop can pass the same instance to SensorsClient.remove; it stays null until a
     * data source has been found.
     */
    private var onDataPointListener: OnDataPointListener? = null
    /**
     * Only forceTrigger reads this field; the data point listener captures the listener argument
     * given to start instead.
     */
    private var listener: StepCounterInterface.OnStepCounterInterfaceChangedListener? = null

    /**
     * Seeds the companion-level totalSteps, so it changes the value every instance reports from
     * forceTrigger before any sensor data arrives.
     */
    constructor(
        context: Context = AppContextProvider.getContext(),
        currentStepCount: Long
    ) : this(context) {
        totalSteps = currentStepCount
    }

    override fun getName(): String {
        return "GFit"
    }

    fun authorize(activity: Activity): Completable {
        // enableIntegration never completes, so only its first event decides the outcome.
        return service.enableIntegration(activity)
            .take(1)
            .flatMapCompletable { connectionEvent ->
                when (connectionEvent) {
                    CONNECTED -> Completable.complete()
                    // Each non-connected event becomes an error that names it, e.g. "Google Fit
                    // error: INTERNET_FAILURE".
                    AUTHORIZATION_FAILURE,
                    INTERNET_FAILURE,
                    MISSING_ANDROID_PERMISSION,
                    PLAY_SERVICES_FAILURE,
                    DISCONNECTED -> onAuthorizationError(connectionEvent)
                }
            }
    }

    private fun onAuthorizationError(connectionEvent: GoogleFitConnectionEvent): CompletableSource {
        return Completable.error(RuntimeException("Google Fit error: $connectionEvent"))
    }

    /**
     * Registration happens only if the lookup emits a source; a disabled integration or no
     * matching source completes the Maybe empty, and nothing more happens. A null listener still
     * registers the sensor listener, but no callbacks follow.
     */
    override fun start(listener: StepCounterInterface.OnStepCounterInterfaceChangedListener?) {
        this.listener = listener
        Log.d(LOG_TAG, "Counter started")

        counterDisposable = findStepsDataSource()
            .flatMap { dataSource ->
                Log.i(LOG_TAG, "found steps data source!")
                Maybe.just(createSensorRequest(dataSource))
            }
            .subscribe({ request ->
                onDataPointListener = createOnDataPointListener(listener)
                // This call throws IllegalStateException when no account is signed in.
                requireSignedInSensorsClient()
                    .add(request, onDataPointListener)
                    .addOnCompleteListener { }
            }, {
                logOnError(it)
            })
    }

    private fun findStepsDataSource(): Maybe<DataSource> {
        // Bridges Play Services Task callbacks into a Maybe: a found source emits it, no match
        // completes empty, and a task failure errors. Exceptions thrown inside this block, such as
        // the missing-account one, are routed to onError by Maybe.create.
        return Maybe.create { emitter ->
            val integrationEnabled = service.isIntegrationEnabled()
            Log.i(LOG_TAG, "findStepsDataSource.. integrationEnabled=$integrationEnabled")
            if (integrationEnabled) {
                val dataSourcesRequest = DataSourcesRequest.Builder()
                    .setDataTypes(TYPE_STEP_COUNT_CUMULATIVE)
                    .build()
                val task = requireSignedInSensorsClient()
                    .findDataSources(dataSourcesRequest)
                    .addOnSuccessListener { dataSources ->
                        val stepsDataSource = dataSources.findStepsDataSourceOrNull()
                        if (stepsDataSource != null) {
                            emitter.onSuccess(stepsDataSource)
                        } else {
                            emitter.onComplete()
                        }
                    }
                task.addOnFailureListener { exception ->
                    emitter.onError(exception)
                }
            } else {
                emitter.onComplete()
            }
        }
    }

    /**
     * Returns the first source whose type is cumulative step count, and null for an empty list or
     * no match. Every source checked up to the match is logged.
     */
    internal fun List<DataSource>.findStepsDataSourceOrNull(): DataSource? {
        forEach { dataSource ->
            Log.v(LOG_TAG, "Data source found: $dataSource")
            Log.v(LOG_TAG, "Data Source type: ${dataSource.dataType.name}")

            if (dataSource.dataType == DataType.TYPE_STEP_COUNT_CUMULATIVE) {
                return dataSource
            }
        }
        return null
    }

    private fun createOnDataPointListener(listener: StepCounterInterface.OnStepCounterInterfaceChangedListener?): OnDataPointListener {
        return OnDataPointListener { dataPoint ->

            Log.v(LOG_TAG, "OnDataPointListener $dataPoint")

            // With a null listener, points are only logged and totalSteps is not updated.
            if (listener != null) {
                // One callback is made per field of the point's type, and totalSteps ends up
                // holding the last field's value.
                dataPoint.dataType.fields.forEach { field ->
                    val value = dataPoint.getValue(field)
                    Log.v(LOG_TAG, "Detected DataPoint field: ${field.name}")
                    Log.v(LOG_TAG, "Detected DataPoint value: $value")

                    // The value is a running total, so it replaces totalSteps rather than being
                    // added to it.
                    totalSteps = value.asInt().toLong()
                    val currentTimeMillis = System.currentTimeMillis()
                    Log.v(LOG_TAG, "Calling step counter interface changed:. total steps: $totalSteps")
                    listener.onStepCounterInterfaceChanged(
                        this@SensorsGoogleFitStepCounter,
                        currentTimeMillis,
                        totalSteps
                    )
                }
            }

        }
    }


    /**
     * Asks for a sample every 2 seconds and lets the platform batch deliveries for up to 8
     * seconds.
     */
    private fun createSensorRequest(dataSource: DataSource): SensorRequest {
        return SensorRequest.Builder()
            .setDataSource(dataSource)
            .setDataType(TYPE_STEP_COUNT_CUMULATIVE)
            .setSamplingRate(2, TimeUnit.SECONDS)
            .setMaxDeliveryLatency(8, TimeUnit.SECONDS)
            .build()
    }

    override fun start() {
        start(null)
    }

    override fun stop() {
        // Removal is skipped when the integration is disabled or no listener was ever registered.
        // onDataPointListener is not cleared afterwards.
        if (service.isIntegrationEnabled() && onDataPointListener != null) {
            Log.v(LOG_TAG, "removed onDataPointListener")
            requireSignedInSensorsClient().remove(onDataPointListener)
        }
        counterDisposable?.dispose()
    }

    /**
     * Re-sends the stored total stamped with the current time; this does nothing if start never
     * received a listener.
     */
    override fun forceTrigger() {
        Log.v(LOG_TAG, "forceTrigger")
        listener?.let { listener ->
            listener.onStepCounterInterfaceChanged(this, System.currentTimeMillis(), totalSteps)
        }
    }

    /**
     * A new client is obtained on each call, bound to whatever account the service reports at that
     * moment.
     */
    internal fun requireSignedInSensorsClient(): SensorsClient {
        return Fitness.getSensorsClient(context, requireSignedInAccount())
    }

    private fun requireSignedInAccount(): GoogleSignInAccount {
        return getSignInAccount() ?: throw IllegalStateException("Account not signed in!")
    }

    private fun getSignInAccount(): GoogleSignInAccount? {
        return service.getSignInAccount()
    }

    companion object {
        private val LOG_TAG: String = SensorsGoogleFitStepCounter::class.java.simpleName

        @JvmField
        val GOOGLE_FIT_CHOOSE_ACCOUNT_ACTION = 1
        /**
         * Static across instances and writable only from this class, through the constructor and
         * the data point listener.
         */
        @JvmStatic
        var totalSteps: Long = 0
            private set

        /**
         * Returns true whatever the context.
         */
        @JvmStatic
        fun isSupported(context: Context): Boolean {
            return true
        }
    }
}
