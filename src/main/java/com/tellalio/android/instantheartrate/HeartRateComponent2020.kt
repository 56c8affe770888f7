/*
 * Adapts a camera-based heart-rate session to an Rx API. init picks the back camera, builds the
 * session manager and ties it to the host lifecycle; startMeasuring wires the manager's chart,
 * state and session callbacks into one event stream and starts the session; stopMeasuring ends it.
 * init's Completable must complete before startMeasuring, because requireInitialization only logs.
 */
package com.tellalio.android.instantheartrate

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.tellalio.android.argus.rawHeartRateData.RawHeartRateData
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.heartrate2020.HeartRateSessionConfig
import com.tellalio.android.heartrate2020.HeartRateSessionManager
import com.tellalio.android.heartrate2020.HeartRateSessionSettings
import com.tellalio.android.heartrate2020.SignalProcessorState
import com.tellalio.android.heartrate2020.views.AutoFitSurfaceView
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.subjects.PublishSubject

class HeartRateComponent2020(private val lifecycle: Lifecycle) : HeartRateComponent, LifecycleOwner {
    override fun getLifecycle(): Lifecycle = lifecycle

    private lateinit var heartRateSessionManager: HeartRateSessionManager
    private val cameraDiscoveryService: CameraDiscoveryService =
        Heartrate2020CameraDiscoveryService()

    companion object {
        private val LOG_TAG = HeartRateComponent2020::class.java.canonicalName
    }

    /**
     * Nothing runs until the returned Completable is subscribed; if picking a camera fails, the
     * error passes through and no session manager is created.
     */
    @CheckReturnValue
    fun init(previewSurface: AutoFitSurfaceView, autostopSeconds: Double): Completable {
        return cameraDiscoveryService.pickBackCameraId().doOnSuccess { cameraId ->
            val config = HeartRateSessionConfig(cameraId)
            heartRateSessionManager = HeartRateSessionManager(
                config, previewSurface.context, previewSurface
            )
            heartRateSessionManager.setSettings(
                HeartRateSessionSettings(autostopSeconds)
            )
            // Registering as an observer lets the session manager follow the host's lifecycle
            // events from here on.
            lifecycle.addObserver(heartRateSessionManager)
        }.toCompletable()
    }


    override fun startMeasuring(): Observable<HeartRateComponent.Event> {
        Log.d(LOG_TAG, "startMeasuring")
        requireInitialization()

        // A PublishSubject replays nothing, so events emitted before the caller subscribes are
        // lost.
        val subject = PublishSubject.create<HeartRateComponent.Event>()

        heartRateSessionManager.setOnChartUpdated { data ->
            subject.onNext(OnChartUpdated(data))
        }

        heartRateSessionManager.setOnStateUpdated { signalProcessorState ->
            subject.onNext(OnStateUpdated(createHeartRateScanningMetadata(signalProcessorState)))
        }

        heartRateSessionManager.setOnSessionEvent { event ->
            val scanningState = ScanningState.fromSessionEventEnum(event.event)
            // Only END and UPDATE events carry metadata, and only when the event holds a state;
            // every other kind is sent with its scanning state alone.
            subject.onNext(
                if (scanningState == ScanningState.END || scanningState == ScanningState.UPDATE) {
                    val state = event.state
                    if (state != null) {
                        OnSessionEvent(scanningState, createHeartRateScanningMetadata(state))
                    } else {
                        OnSessionEvent(scanningState)
                    }
                } else OnSessionEvent(scanningState)
            )
        }

        heartRateSessionManager.startSession()

        return subject
    }

    private fun createHeartRateScanningMetadata(signalProcessorState: SignalProcessorState): HeartRateScanningMetadata {
        // Raw data is fetched anew for each metadata object, so each state update and END or
        // UPDATE event carries its own snapshot; null stays null.
        val rawData = heartRateSessionManager.getRawData("From CM")
        return HeartRateScanningMetadata(
            duration = signalProcessorState.duration,
            heartrate = signalProcessorState.heartrate,
            waveform = signalProcessorState.waveform?.toCollection(java.util.ArrayList()),
            rawData = rawData?.let { RawHeartRateData(it) }
        )
    }

    override fun stopMeasuring() {
        // Returns quietly when init has not yet created the session manager.
        if (!isInitialized()) return
        Log.d(LOG_TAG, "stopMeasuring")
        heartRateSessionManager.stopSession()
    }

    private fun requireInitialization() {
        if (!isInitialized()) {
            Log.i(LOG_TAG, " is not initialized.")
        }
    }

    /**
     * Checks the lateinit backing field without reading it, so it cannot throw.
     */
    private fun isInitialized(): Boolean = this::heartRateSessionManager.isInitialized
}
