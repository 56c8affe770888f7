/*
 * Turns a heart rate component's event stream into LiveData values that the heart rate screen
 * observes. startMeasurement resets the per-session state, subscribes to component.startMeasuring,
 * pairs each event with the current user profile, and routes session events, state updates and
 * chart updates to handlers. Those handlers set the status text, bpm, progress, beep, graph and
 * preview-camera values. Completion sets measurementCompleted, which mutes chart updates and
 * cancel handling until the next startMeasurement clears it. Lifecycle callbacks add the premium
 * observer on resume, remove it on pause and release the payment manager on destroy; init must run
 * before showPayment or onActivityResult, which dereference paymentManager with !!.
 */
package com.tellalio.android.instantheartrate

import android.app.Application
import android.content.Intent

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

import com.tellalio.android.argus.R
import com.tellalio.android.argus.ads.PaymentManager
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.check_ins.StringProvider
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.events.TellalioEventTracker
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.main_menu.diabetesCalendar.restingHeartRateLogging.CalendarRestingHeartRateLoggingUseCase
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.LOG_TAG
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.utils.ioObservable
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.heartrate2020.views.AutoFitSurfaceView
import com.tellalio.android.instantheartrate.utils.MeasurementEncoder

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.annotations.CheckReturnValue
import io.reactivex.disposables.Disposable

import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlin.math.min

import org.joda.time.Duration

/**
 * As a PremiumWatcher it can reveal the measurement UI through update, and as a Loadable it
 * reports loading visibility through loadingLiveData.
 */
class InstantHeartRateViewModel(app: Application) : DisposableViewModel(app),
    LifecycleObserver, PremiumStatusHandler.PremiumWatcher, Loadable {

    companion object {
        /**
         * Progress value shown when a measurement starts or is cancelled, and also the offset
         * added to the time-based progress in onScanningUpdated.
         */
        const val STARTING_MEASUREMENT_PERCENTAGE = 5

        private val LOG_TAG = InstantHeartRateViewModel::class.java.canonicalName

        private const val CONTINOUS_SCANNING_SECONDS_VALUE = 0.0
        /**
         * Seconds to wait after a successful END before the result is published to
         * onHeartMeasurementCompleteLiveData.
         */
        private const val HEART_RATE_COMPLETION_DELAY = 1L
        private const val HEART_RATE_SESSION_LOG_TAG = "HeartRateSessionDebug"
        /**
         * Length in seconds of a measurement: the component's maximum duration when auto stop is
         * on, and the span over which progress and remaining time are computed.
         */
        private const val MEASURE_TIME: Int = 15
        private const val LIMIT_MEASUREMENT_DATE = "04-04-2020"
        private const val DATE_FORMAT = "dd-MM-yyyy"
        /**
         * Seconds between a valid beat and hiding the camera preview.
         */
        private const val HIDE_PREVIEW_CAMERA_DELAY_SECONDS = 1L
    }

    /**
     * update shows the measurement UI for premium users only while this is false; this class only
     * resets it, on every ON_PAUSE.
     */
    var startMeasurementCalled = false

    private var paymentManager: PaymentManager? = null
    private var registrationGift: HashMap<String, Any>? = null

    // LiveData
    val stopBlinkingStatusLabelLiveData = MutableLiveData<Boolean>()
    val bpmTextVisibilityLiveData = MutableLiveData<Boolean>()
    val graphLiveData = MutableLiveData<DoubleArray>()
    val showHidePreviewCameraLiveData = MutableLiveData<Boolean>()
    val errorDialogLiveData = MutableLiveData<String>()
    val clearGraphLiveData = MutableLiveData<Boolean>()
    val onBeatLiveData = MutableLiveData<Int>()
    val scanningProgressLiveData = MutableLiveData(0)
    val bpmTextLiveData = MutableLiveData<String>()
    val keepActivityOnScreenLiveData = MutableLiveData(false)
    val dimMonitorViewLiveData = MutableLiveData(false)
    val loadingLiveData = MutableLiveData(false)
    val measurementStatusTextLiveData = MutableLiveData<String>()
    val onHeartMeasurementCompleteLiveData = MutableLiveData<HeartRateScanningMetadata>()
    val showHideFingerNotDetectedBottomSheetLiveData =
        MutableLiveData<ShowHideDebounced> ()
    val playBeepLiveData = MutableLiveData(false)
    val statusLabelTextColorLiveData = MutableLiveData<Int>()
    val measurementUIStateLiveData = MutableLiveData<MeasurementUIState> ()

    private val restingHeartRateUseCase =
        CalendarRestingHeartRateLoggingUseCase.getInstance()

    /**
     * Epoch milliseconds taken in startMeasurement; onMeasurementComplete measures from here to
     * endTimeValue.
     */
    private var startTimeValue: Long = 0
    /**
     * Whole seconds, truncated: a start at 1000 ms and an end at 16500 ms gives 15.
     */
    private var totalSecond: Long = 0
    private var endTimeValue: Long = 0
    /**
     * Set only once the delayed completion step has run and cleared by startMeasurement; while it
     * is true, chart and cancel events are ignored and stopping keeps the completion text.
     */
    private var measurementCompleted = false

    /**
     * Cleared by the first nonzero bpm and not set back to true anywhere in this class.
     */
    private var neverGotQualityReading = true
    private val userRepository: UserProfileRepository = UserProfileRepositoryImpl()
    private val eventsLogger = CleverTapEventsLogger()

    /**
     * Loads the registration gift map and binds a PaymentManager to the activity; showPayment and
     * onActivityResult depend on both.
     */
    fun init(activity: DisposableActivity) {
        initRegistrationGift()
        paymentManager = PaymentManager(activity)
    }

    fun showPayment() {
        // Walks the nested maps "locked-globe" then "premium-btn", reads its url and uses the text
        // after the first "=" as the product id; for a url such as "a=b" it purchases "b".
        val string = ((registrationGift!!["locked-globe"]) as HashMap<String, Any>)["premium-btn"] as HashMap<String, Any>
        val splitUrl = string["url"].toString().split("=").toTypedArray()
        if (splitUrl[1] != null) {
            paymentManager!!.purchaseProduct(splitUrl[1], "")
        }
    }

    private fun initRegistrationGift() {
        // A null result from AZB becomes an empty map, so registrationGift is non-null after init.
        registrationGift = AZB.getRegistrationGift() ?: HashMap()
    }

    fun onCameraPermissionsNotGranted() {
        restingHeartRateUseCase.end()
    }

    /**
     * Reads the user once, then emits the same component after its init Completable finishes, so
     * callers get the component only once it is ready.
     */
    fun initHeartRateComponent(component: HeartRateComponent2020, view: AutoFitSurfaceView): Single<HeartRateComponent> {
        // With auto stop enabled the scan ends after MEASURE_TIME seconds, otherwise it runs continuously.
        return getUser().flatMap {
            val maxDuration = if (it.isAutoMeasureStopEnable()) {
                MEASURE_TIME.toDouble()
            } else {
                CONTINOUS_SCANNING_SECONDS_VALUE
            }

            component.init(view, maxDuration).toSingleDefault(component)
        }
    }

    /**
     * Marks the end time, logs the completion event, then waits HEART_RATE_COMPLETION_DELAY
     * seconds before publishing the result. If the timer fails, the cleanup in
     * onMeasurementCompleteDelayed still runs but no result is published.
     */
    private fun onMeasurementComplete(scanningData: HeartRateScanningMetadata) {
        endTimeValue = Date().time
        totalSecond = Duration(startTimeValue, endTimeValue).standardSeconds

        measurementStatusTextLiveData.value =
            StringProvider.getString(R.string.measurement_complete)

        eventsLogger.logHeartRateMeasurementCompletedNewEvent(scanningData.heartrate, scanningData.duration)
        val subscribe = Single.timer(HEART_RATE_COMPLETION_DELAY, TimeUnit.SECONDS).ioSingle().subscribe(
            {
                onMeasurementCompleteDelayedSuccess(scanningData)
            },
            {
                logOnError(it)

                onMeasurementCompleteDelayed()
            }
        )
        disposeOnDetach(subscribe)
    }

    private fun onMeasurementCompleteDelayedSuccess(scanningData: HeartRateScanningMetadata) {
        Log.d(HEART_RATE_SESSION_LOG_TAG, "scanningData waveform "+scanningData.waveform)
        onHeartMeasurementCompleteLiveData.value = scanningData

        onMeasurementCompleteDelayed()
    }

    /**
     * Shows remaining whole seconds only for a valid beat: bpm 72 at 6.4 s leaves 8.6 s, formatted
     * as 8; otherwise it shows the detecting-pulse text.
     */
    private fun getBmpStatusText(
        bpm: Int,
        duration: Double,
        remaining: Double
    ) = if (isValidBeat(bpm, duration)) {
        val statusMeasuring = StringProvider.getString(R.string.status_measuring)
        String.format(statusMeasuring, remaining.toInt())
    } else {
        StringProvider.getString(R.string.detecting_pulse)
    }

    private fun shouldPlayBeeps(userProfile: UserProfile): Boolean {
        return userProfile.getBeepWithPulseOrDefault()
    }

    /**
     * Once progress has reached 100, later updates change nothing. Every accepted update hides the
     * finger-not-detected sheet and, if the user enabled beeps, signals one beep.
     */
    private fun onScanningUpdated(scanningData: HeartRateScanningMetadata, shouldPlayBeeps: Boolean) {
        if ((scanningProgressLiveData.value ?: 0) >= 100) {
            return
        }

        // Scanning data has been updated so finger has been detected.
        hideFingerNotDetectedBottomSheet()

        val bpm = scanningData.heartrate.toInt()
        val duration = scanningData.duration

        if (shouldPlayBeeps) {
            playBeepLiveData.value = true
        }

        // A nonzero bpm is shown, undims the monitor and clears neverGotQualityReading; a zero bpm
        // dims the monitor and leaves the previous bpm text in place.
        if (bpm != 0) {
            bpmTextLiveData.value = bpm.toString()
            dimMonitorViewLiveData.value = false
            neverGotQualityReading = false
        } else if (bpm != 0 && neverGotQualityReading) {
            bpmTextLiveData.value = bpm.toString()
            dimMonitorViewLiveData.value = true
        } else {
            dimMonitorViewLiveData.value = true
        }

        // At or past MEASURE_TIME progress is pinned to 100, which makes every later update return
        // early at the top of this method.
        if (duration < MEASURE_TIME) {
            measurementStatusTextLiveData.value =
                getBmpStatusText(bpm, duration, MEASURE_TIME - duration)

            if (isValidBeat(bpm, duration)) {
                onBeatLiveData.value = bpm
                hidePreviewCameraAfterDelay()
            }
            statusLabelTextColorLiveData.value = R.color.instant_heart_rate_measuring_color
            // Progress maps elapsed seconds onto 5..100, starting from
            // STARTING_MEASUREMENT_PERCENTAGE. For example, 7.5 s gives ceil(50 + 5) = 55 and 14 s
            // gives ceil(98.33) = 99.
            val progress = Math.ceil((duration / MEASURE_TIME.toDouble()) * 100 + STARTING_MEASUREMENT_PERCENTAGE)
            scanningProgressLiveData.value = min(progress.toInt(), 100)
        } else {
            scanningProgressLiveData.value = 100
        }
    }

    private fun hidePreviewCameraAfterDelay() {
        // A valid beat starts a one-second timer unless one is still pending, so the one held
        // here is the only one that showPreviewCamera has to cancel.
        if (::hidePreviewCameraTimer.isInitialized && !hidePreviewCameraTimer.isDisposed) {
            return
        }
        hidePreviewCameraTimer = startHidePreviewCameraTimer()

        disposeOnDetach(hidePreviewCameraTimer)
    }

    /**
     * Fires once after the delay and hides the preview; the returned Disposable lets
     * showPreviewCamera cancel it first.
     */
    private fun startHidePreviewCameraTimer() =
        Observable.timer(HIDE_PREVIEW_CAMERA_DELAY_SECONDS, TimeUnit.SECONDS).ioObservable()
            .subscribe(
                {
                    showHidePreviewCameraLiveData.value = false
                },
                logOnError
            )

    private fun hideFingerNotDetectedBottomSheet() {
        showHideFingerNotDetectedBottomSheetLiveData.value = ShowHideDebounced(false)
    }

    /**
     * Runs after the completion delay whether the timer succeeded or failed: it releases
     * keep-screen-on, undims the monitor and marks the session completed.
     */
    private fun onMeasurementCompleteDelayed() {
        keepActivityOnScreenLiveData.value = false
        dimMonitorViewLiveData.value = false
        measurementCompleted = true
    }

    /**
     * The detecting text is shown only when the screen was navigated to.
     */
    private fun onScanningStart(navigatedTo: Boolean) {
        if (!navigatedTo) {
            return
        }

        measurementStatusTextLiveData.value =
            StringProvider.getString(R.string.status_detecting)
    }

    /**
     * Keeps the completion text if the session already completed; otherwise it falls back to the
     * detecting text.
     */
    private fun onScanningStopped() {
        hideFingerNotDetectedBottomSheet()

        if (!measurementCompleted) {
            measurementStatusTextLiveData.value =
                StringProvider.getString(R.string.status_detecting)
        }
    }

    /**
     * Resets the per-session state before subscribing: the camera error flag, start time,
     * completion flag, graph, preview, progress (back to 5), bpm placeholder and encoder. Each
     * event fetches the user again, so the beep setting is read for every update.
     */
    fun startMeasurement(navigatedTo: Boolean, component: HeartRateComponent) {
        cameraErrorHappened = false
        Log.d(this.LOG_TAG, "startMeasurement")
        startTimeValue = Date().time
        measurementUIStateLiveData.value = MeasurementUIState.HIDE
        clearGraphLiveData.value = true
        measurementCompleted = false
        showPreviewCamera()
        scanningProgressLiveData.value = STARTING_MEASUREMENT_PERCENTAGE
        bpmTextLiveData.value =
            StringProvider.getString(R.string.starting_lcd_heartrate)

        MeasurementEncoder.reset()
        Log.d(this.LOG_TAG, "pre-startMeasuring")
        val stream = component.startMeasuring()
            .flatMap { event ->
                getUser().map {
                    InstantHeartRateFragment.EventWithUser(it, event)
                }.toObservable()
            }

        val disposable = stream.ioObservable()
            .subscribe(
                { eventWithUser ->
                    // Start, end, cancelled, finger detected...
                    val event = eventWithUser.event
                    // Events that are none of these three types are dropped.
                    if (event is OnSessionEvent) {
                        onScanningSessionEvent(event, navigatedTo)
                    } else if (event is OnStateUpdated) {
                        logScanningMetadata(event.data)
                        val user = eventWithUser.user
                        onScanningUpdated(event.data, shouldPlayBeeps(user))
                    } else if (event is OnChartUpdated) {
                        onChartUpdated(event)
                    }
                },
                logOnError
            )
        disposeOnDetach(disposable)
    }

    /**
     * After completion the last graph stays on screen, because late chart events are ignored.
     */
    private fun onChartUpdated(event: OnChartUpdated) {
        if (measurementCompleted) {
            return
        }

        // Update chart
        val chartData = event.chartData
        graphLiveData.value = chartData
    }

    private fun onScanningSessionEvent(
        event: OnSessionEvent,
        navigatedTo: Boolean
    ) {
        // Only START, END, CANCELED and FINGER_DETECTED change state; every other scanning state
        // is logged nowhere and ignored.
        when (event.state) {
            ScanningState.START -> {
                Log.d(HEART_RATE_SESSION_LOG_TAG, event.state.toString())
                onScanningStart(navigatedTo)
            }
            ScanningState.END -> {
                Log.d(HEART_RATE_SESSION_LOG_TAG, event.state.toString())
                onScanningEnded(event.scanningMetadata)
            }
            ScanningState.CANCELED -> {
                Log.d(HEART_RATE_SESSION_LOG_TAG, event.state.toString())
                onScanningCancelled(navigatedTo)
            }
            ScanningState.FINGER_DETECTED -> {
                Log.d(HEART_RATE_SESSION_LOG_TAG, event.state.toString())
                onFingerDetected(navigatedTo)
            }
            else -> {
                // Ignore
            }

        }
    }

    /**
     * Stop handling always runs. Completion happens only when metadata is present with heartrate
     * above 0 and the session has not already completed, so an END carrying heartrate 0 just
     * stops.
     */
    private fun onScanningEnded(scanningMetadata: HeartRateScanningMetadata?) {
        onScanningStopped()

        if (
            scanningMetadata != null &&
            scanningMetadata.heartrate > 0
        ) {
            logScanningMetadata(scanningMetadata)
            if (!measurementCompleted) {
                onMeasurementComplete(scanningMetadata)
            }
        }
    }

    /**
     * For a visible, unfinished session, this returns the UI to its starting state and shows the
     * debounced finger-not-detected sheet.
     */
    private fun onScanningCancelled(navigatedTo: Boolean) {
        if (!navigatedTo) {
            return
        }

        if (measurementCompleted) {
            return
        }
        keepActivityOnScreenLiveData.value = false
        measurementStatusTextLiveData.value =
            StringProvider.getString(R.string.status_detecting)
        showPreviewCamera()
        showHideFingerNotDetectedBottomSheetLiveData.value = ShowHideDebounced(show = true, debounced = true)
        clearGraphLiveData.value = true
        scanningProgressLiveData.value = STARTING_MEASUREMENT_PERCENTAGE
        bpmTextVisibilityLiveData.value = true
        bpmTextLiveData.value = StringProvider.getString(R.string.starting_lcd_heartrate)
    }

    /**
     * Cancels any pending hide timer so it cannot hide the preview that is being shown here.
     */
    private fun showPreviewCamera() {
        if (::hidePreviewCameraTimer.isInitialized) {
            hidePreviewCameraTimer.dispose()
        }
        // Make preview camera visible
        showHidePreviewCameraLiveData.value = true
    }

    /**
     * The blinking label is stopped even when no component is given; stopping measurement and
     * clearing keep-screen-on need a component.
     */
    fun endMeasurement(heartRateComponent: HeartRateComponent?) {
        stopBlinkingStatusLabelLiveData.value = true

        val component = heartRateComponent ?: return

        component.stopMeasuring()

        keepActivityOnScreenLiveData.value = false
        hideFingerNotDetectedBottomSheet()
    }

    /**
     * The start event is logged and the sheet hidden whatever navigatedTo is; keep-screen-on and
     * the measuring colour apply only when the screen was navigated to.
     */
    private fun onFingerDetected(navigatedTo: Boolean) {
        eventsLogger.logHeartRateMeasurementStartedEvent()
        stopBlinkingStatusLabelLiveData.value = true
        hideFingerNotDetectedBottomSheet()

        if (!navigatedTo) {
            return
        }

        keepActivityOnScreenLiveData.value = true
        statusLabelTextColorLiveData.value = R.color.instant_heart_rate_measuring_color
    }

    /**
     * Returns a new user stream on each call; CheckReturnValue flags callers that discard it
     * without subscribing.
     */
    @CheckReturnValue
    private fun getUser() = userRepository.user

    override fun update(
        observable: LooperAwareObservable<PremiumStatus>,
        data: PremiumStatus?
    ) {
        // A null status counts as not premium.
        val isPremium: Boolean = data != null && PremiumStatus.isPremium(data)
        if (isPremium && !startMeasurementCalled) {
            measurementUIStateLiveData.setValue(MeasurementUIState.SHOW)
        }
    }

    private fun logScanningMetadata(metadata: HeartRateScanningMetadata) {
        Log.d(
            HEART_RATE_SESSION_LOG_TAG,
            "duration ${metadata.duration}\nheartrate ${metadata.heartrate}\nwaveform ${metadata.waveform}\n"
        )
    }

    /**
     * This and cleanupStartMeasurementCalled both run on ON_PAUSE, undoing registerPremiumObserver
     * and resetting the premium gate.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun cleanupPremiumObserver() {
        PremiumStatusHandler.removePremiumObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun cleanupStartMeasurementCalled() {
        startMeasurementCalled = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun registerPremiumObserver() {
        PremiumStatusHandler.addPremiumObserver(this)
    }

    override fun setLoadingVisible(visible: Boolean) {
        loadingLiveData.value = visible
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        paymentManager!!.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Releases the payment manager once and nulls it, so a second ON_DESTROY does nothing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun cleanupPaymentManager() {
        if (paymentManager != null) {
            paymentManager!!.release()
            paymentManager = null
        }
    }

    /**
     * Set by onSuitableCameraNotFound and cleared by startMeasurement; while set,
     * onBlinkingFinished leaves the camera error text in place.
     */
    private var cameraErrorHappened: Boolean = false

    fun onSuitableCameraNotFound(exception: SuitableCameraNotFoundException) {
        errorDialogLiveData.value =
            StringProvider.getString(R.string.suitable_camera_not_available)
        measurementStatusTextLiveData.value =
            StringProvider.getString(R.string.camera_error)
        cameraErrorHappened = true
        // The tracked message is the exception text followed by its stack trace, and the same text
        // is sent to both trackers.
        val errorMessage = exception.toString() + "\n" + exception.stackTraceToString()
        TellalioEventTracker().trackHeartRateMeasurementCameraErrorEvent(errorMessage)
        CleverTapEventsLogger().logHeartRateMeasurementCameraError(errorMessage)
    }

    /**
     * Holds the latest hide timer; every read first checks isInitialized, since no timer exists
     * until the first valid beat.
     */
    private lateinit var hidePreviewCameraTimer: Disposable

    /**
     * The no-finger text is shown unless a camera error occurred; the non-debounced sheet appears
     * only when the screen was navigated to.
     */
    fun onBlinkingFinished(navigatedTo: Boolean) {
        if (!cameraErrorHappened) {
            measurementStatusTextLiveData.value = StringProvider.getString(R.string.no_finger)
        }

        if (!navigatedTo) {
            return
        }

        // Show finger not detected
        showHideFingerNotDetectedBottomSheetLiveData.value = ShowHideDebounced(show = true)
    }

    /**
     * Needs both a nonzero bpm and nonzero elapsed time, so 70 bpm reported at 0.0 s is not a
     * valid beat.
     */
    private fun isValidBeat(bpm: Int, duration: Double): Boolean {
        return bpm != 0 && duration != 0.0
    }
}
