/*
 * Hosts the camera-based heart rate measuring screen: it inflates the monitor layout, binds its
 * views to LiveData published by InstantHeartRateViewModel, and decides when measuring starts and
 * ends. Control enters through onNavigatedTo, onStart and onResume, which lead to
 * startMeasurementWithPermissions; once the camera permission is granted, a HeartRateComponent2020
 * is built through the view model and handed back to it to start measuring, while onNavigatedAway,
 * onStop and onDestroyView end or stop it. The navigatedTo flag and the lateinit
 * heartRateComponent are shared by these callbacks, and the component must be checked with
 * isInitialized before use. A finger-not-detected bottom sheet can be shown at once or after a
 * five-second debounce, and status labels blink through ViewBlinker.
 */
package com.tellalio.android.instantheartrate

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.APIObjectUtils
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.check_ins.CheckinDetailActivity
import com.tellalio.android.argus.check_ins.details.HeartRateResolverActivity
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.heartrate2020.CameraSystemInfoReporter
import com.tellalio.android.argus.media.BeepPlayer
import com.tellalio.android.argus.permissions.Permission
import com.tellalio.android.argus.permissions.Permissions
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.LOG_TAG
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.ioObservable
import com.tellalio.android.instantheartrate.bottomsheet.FingerNotDetectedBottomSheet
import com.tellalio.android.instantheartrate.utils.Statistics
import com.tellalio.android.instantheartrate.view.AppParams
import com.tellalio.android.instantheartrate.view.MainViewGroupNew
import com.tellalio.android.instantheartrate.view.MonitorViewNew
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Implements Loadable through setLoadingVisible, which the view model's loading LiveData drives.
 * Views are looked up through requireView() or the cached monitorView, so every view-touching
 * method assumes onViewCreated has run and the view still exists.
 */
class InstantHeartRateFragment : OptionsFragment(), Loadable {

    /**
     * Set in onAttach only when the host activity implements the interface, and cleared again in
     * onDetach; the measurement-complete observer calls it.
     */
    private var mOnHeartMeasurementCompleteListener: OnHeartMeasurementCompleteListener? = null

    /**
     * Assigned in initHeartRateComponent, first to a fresh HeartRateComponent2020 and then to
     * whatever the view model's Single emits; it stays unset until the camera permission has been
     * granted, which is why callers test isInitialized.
     */
    private lateinit var heartRateComponent: HeartRateComponent

    private lateinit var placeFingerOnCameraLabelAnimator: ViewBlinker
    private lateinit var monitorViewStatusLabelAnimator: ViewBlinker
    /**
     * Feeds the debounced pipeline built in initShowDebouncedShowHide; a true item asks for the
     * sheet, and a later false item replaces a pending true one so nothing is shown.
     */
    private val showDebouncedFingerNotDetected = PublishSubject.create<ShowHideDebounced>()

    private val viewModel by viewModels<InstantHeartRateViewModel>()

    /**
     * Read from the arguments in onCreate and passed to MainViewGroupNew in initContentView.
     */
    private var onBoarding = false
    /**
     * Set by blockMeasurementUI and cleared by showMeasurementUI; while true, onNavigatedTo leaves
     * the blocked labels in place instead of resetting the measuring UI.
     */
    private var isMeasurementUIBlocked = false

    data class EventWithUser(val user: UserProfile, val event: HeartRateComponent.Event)

    private var mBeepPlayer: BeepPlayer? = null
    /**
     * Cached from MainViewGroupNew in initContentView; most methods dereference it with !!, so
     * they rely on initContentView having run first.
     */
    private var monitorView: MonitorViewNew? = null
    /**
     * True between onNavigatedTo and onNavigatedAway. It gates the debounced sheet, makes onStart
     * restart measuring, and is passed to the view model when measuring starts and when blinking
     * finishes.
     */
    private var navigatedTo = false

    companion object {

        private val LOG_TAG: String = InstantHeartRateFragment::class.java.name

        private const val RESULT_CODE = 1005
        const val PARAMETER_ON_BOARDING = "ITEM_ID"
        private const val HR_INVALID = -1
        private const val DIABETES_SURVEY_DIALOG_DISPLAYED_KEY = "DIABETES_SURVEY_DIALOG_DISPLAYED_KEY"
        private const val FINGER_NOT_DETECTED_BOTTOM_SHEET_TAG = "FINGER_NOT_DETECTED"

        private const val SHOW_FINGER_NOT_DETECTED_DEBOUNCE_TIMER_SEC = 5L
        private const val SHOW_PREVIEW_CAMERA_DEBOUNCE_TIMER_SEC = 1L

        private const val FLIPPING_TABS_CAMERA_DELAY = 0

        fun newInstance(): InstantHeartRateFragment {
            return InstantHeartRateFragment()
        }

        @JvmStatic
        fun newInstance(fromOnboarding: Boolean): InstantHeartRateFragment {
            val instantHeartRateFragment = InstantHeartRateFragment()
            val data = Bundle()
            data.putBoolean(PARAMETER_ON_BOARDING, fromOnboarding)
            instantHeartRateFragment.arguments = data
            return instantHeartRateFragment
        }

        // Posts on the view's queue when there is a view, otherwise runs immediately.
        private fun runDelayed(view: View?, runnable: Runnable) {
            view?.postDelayed(runnable, FLIPPING_TABS_CAMERA_DELAY.toLong()) ?: runnable.run()
        }

    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is OnHeartMeasurementCompleteListener) {
            this.mOnHeartMeasurementCompleteListener = activity
        }
    }

    override fun onDestroy() {
        // Releases the beep player if the background creation in onCreate has already delivered
        // it; a player that arrives after destruction is released there instead.
        mBeepPlayer?.onDestroy()

        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        mOnHeartMeasurementCompleteListener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The player is built on a one-off background thread and handed back on the UI thread,
        // where it is kept only if the fragment is still at least CREATED and released at once
        // otherwise.
        val hostActivity = requireActivity()
        val singleThreadExecutor = Executors.newSingleThreadExecutor()
        singleThreadExecutor.execute {
            val beepPlayer = BeepPlayer(hostActivity)
            hostActivity.runOnUiThread {
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                    mBeepPlayer = beepPlayer
                } else {
                    beepPlayer.onDestroy()
                }
            }
        }
        // shutdown lets the single queued task run to completion and then lets the thread end; no
        // further work is accepted.
        singleThreadExecutor.shutdown()

        // The flag is read from the arguments, which a recreated fragment keeps.
        val myBundle: Bundle? = arguments
        if (myBundle != null) {
            if (myBundle.containsKey(PARAMETER_ON_BOARDING)) {
                onBoarding = myBundle.getBoolean(PARAMETER_ON_BOARDING)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initContentView must come first because it caches monitorView, which initBlinkingViews,
        // initMeasurementUi and the view model observers dereference.
        initContentView()

        initBlinkingViews()

        initMeasurementUi()
        // The sheet is shown only when a show request is not followed by another item within five
        // seconds.
        initShowDebouncedShowHide(showDebouncedFingerNotDetected, SHOW_FINGER_NOT_DETECTED_DEBOUNCE_TIMER_SEC, this@InstantHeartRateFragment::showFingerNotDetectedBottomSheet)
        initViewModel()
    }

    private fun initBlinkingViews() {
        this.monitorViewStatusLabelAnimator = ViewBlinker(monitorView!!.statusLabel)
        this.placeFingerOnCameraLabelAnimator = ViewBlinker(requireView().findViewById<TextView>(R.id.placeFingerOnCameraLensCameraViewText))
    }

    private fun initContentView() {
        val activity = requireActivity()
        requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).setPadding(0, 0, 0, 0)
        requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).foregroundGravity = Gravity.CENTER_VERTICAL
        requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).setFromOnBoarding(onBoarding)

        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        monitorView = requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).monitor
        // Tapping the measurement label, which hideMeasuringViews and blockMeasurementUI make
        // visible, asks the view model to show payment.
        monitorView!!.measurementLabel.setOnClickListener { viewModel.showPayment() }
    }

    /**
     * debounce emits an item only after debounceSeconds pass with no newer one. For example, a
     * show at t=0 followed by a hide at t=3 delivers only the hide at t=8, which does nothing; a
     * lone show is delivered at t=5 and calls onShow if the fragment is at least STARTED and still
     * navigated to.
     */
    private fun initShowDebouncedShowHide(subject: PublishSubject<ShowHideDebounced>, debounceSeconds: Long, onShow: () -> Unit) {
        val debouncedEvents = subject
                .debounce(debounceSeconds, TimeUnit.SECONDS)
        debouncedEvents.ioObservable().subscribe({
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                if (!navigatedTo) return@subscribe

                if (it.show) {
                    onShow()
                }
            }
        }, logOnError).disposeOnDetach()
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so they are removed when the view is
     * destroyed and added again by the next onViewCreated.
     */
    private fun initViewModel() {
        with(viewModel) {
            // The host activity must be a DisposableActivity; the cast throws otherwise.
            init(requireActivity() as DisposableActivity)
            loadingLiveData.observe(viewLifecycleOwner, Observer {
                // The fragment's own loader; inside with(viewModel) the bare call would be the
                // view model's, which sets this LiveData again.
                this@InstantHeartRateFragment.setLoadingVisible(it)
            })
            keepActivityOnScreenLiveData.observe(viewLifecycleOwner, Observer {
                setKeepActivityOnScreen(it)
            })
            dimMonitorViewLiveData.observe(viewLifecycleOwner, Observer {
                monitorView!!.lcd.setDim(it)
            })
            measurementStatusTextLiveData.observe(viewLifecycleOwner, Observer {
                setMeasurementStatusText(it)
            })
            errorDialogLiveData.observe(viewLifecycleOwner, Observer {
                DialogUtils(context).showAlertDialog(it, context)
            })
            onHeartMeasurementCompleteLiveData.observe(viewLifecycleOwner, Observer {
                // After delivering a result the value is reset to null so it is not delivered
                // again when a new view observes the LiveData; the null update itself is skipped
                // by this check.
                if (it != null) {
                    mOnHeartMeasurementCompleteListener!!.onMeasurementComplete(this@InstantHeartRateFragment,it)
                    onHeartMeasurementCompleteLiveData.postValue(null)
                }
            })
            playBeepLiveData.observe(viewLifecycleOwner, Observer {
                if (it) {
                    playBeep()
                }
            })
            statusLabelTextColorLiveData.observe(viewLifecycleOwner, Observer {
                monitorView!!.setStatusLabelTextColor(it)
            })
            bpmTextLiveData.observe(viewLifecycleOwner, Observer {
                monitorView!!.lcd.lcd.text = it
            })
            bpmTextVisibilityLiveData.observe(viewLifecycleOwner, Observer {
                requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).monitor.lcd.lcd.visibility = if (it) View.VISIBLE else View.GONE
            })
            scanningProgressLiveData.observe(viewLifecycleOwner, Observer {
                monitorView!!.monitorBg.setProgress(it)
            })
            onBeatLiveData.observe(viewLifecycleOwner, Observer {
                monitorView!!.onBeat(it)
            })
            measurementUIStateLiveData.observe(viewLifecycleOwner, Observer {
                // Null states are ignored.
                it ?: return@Observer

                when (it) {
                    MeasurementUIState.HIDE -> showMeasuringViews()
                    MeasurementUIState.UNHIDE -> hideMeasuringViews()
                    MeasurementUIState.SHOW -> showMeasurementUI()
                }
            })
            showHideFingerNotDetectedBottomSheetLiveData.observe(viewLifecycleOwner, Observer {
                // A debounced show goes through the PublishSubject, a plain show opens the sheet
                // at once, and a hide both dismisses the sheet and pushes a false item so a
                // pending debounced show is superseded.
                when {
                    it.show && it.debounced -> {
                        showDebouncedFingerNotDetectedBottomSheet()
                    }
                    it.show -> {
                        showFingerNotDetectedBottomSheet()
                    }
                    else -> {
                        hideFingerNotDetectedBottomSheet()
                    }
                }
            })
            clearGraphLiveData.observe(viewLifecycleOwner, Observer {
                if (it) {
                    requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).monitor.graph.clear()
                }
            })
            graphLiveData.observe(viewLifecycleOwner, Observer {
                monitorView!!.graph.updateChart(it)
            })
            showHidePreviewCameraLiveData.observe(viewLifecycleOwner, Observer {
                showHidePreviewCamera(it)
            })
            stopBlinkingStatusLabelLiveData.observe(viewLifecycleOwner, Observer {
                if (it) {
                    stopStatusTextsBlinking()
                }
            })

            // Registers the view model as a lifecycle observer; adding an observer that the
            // registry already holds has no effect, so repeated onViewCreated calls do not
            // register it twice.
            lifecycle.addObserver(viewModel)
        }
    }

    private fun showHidePreviewCamera(isVisible: Boolean) {
        // Visible uses the finger overlay drawable and shows the place-finger text; hidden swaps
        // in the plain background and removes the text.
        val resourceId = if (!isVisible) R.drawable.ihr_bg else R.drawable.finger_camera_preview_overlay
        requireView().findViewById<ImageView>(R.id.cameraPreviewOverlay).background = ResourcesCompat.getDrawable(
            resources,
            resourceId,
            requireContext().theme)
        requireView().findViewById<TextView>(R.id.placeFingerOnCameraLensCameraViewText).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d(LOG_TAG, "onDestroyView")
        // The component exists only if initHeartRateComponent ran, that is after the camera
        // permission was granted.
        if (this::heartRateComponent.isInitialized) {
            Log.d(LOG_TAG, "onDestroyView stopMeasuring")
            heartRateComponent.stopMeasuring()
        } else {
            Log.d(LOG_TAG, "onDestroyView heartRateComponent not initialized")
        }
    }

    private fun initHeartRateComponent(): Single<HeartRateComponent> {
        Log.d(LOG_TAG, "initHeartRateComponent")
        // The field is set before the Single resolves, so isInitialized checks in lifecycle
        // callbacks already see a component while initialization is in flight.
        heartRateComponent = HeartRateComponent2020(lifecycle)
        // cache() runs the view model's initialization once for this Single and replays the result
        // to any later subscriber; doOnSuccess swaps in the component the view model actually
        // emits.
        return viewModel.initHeartRateComponent(heartRateComponent as HeartRateComponent2020, requireView().findViewById(R.id.cameraPreview))
                .cache()
                .doOnSuccess { component: HeartRateComponent ->
                    Log.d(LOG_TAG, "on heartRateComponent initialized")
                    heartRateComponent = component
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_instant_heart_rate, container, false) as ViewGroup
    }

    private fun initMeasurementUi() {
        // The status label blinks for about 10.8 seconds (18 runs of 600 ms); when it ends, the
        // view model is told only if the fragment is at least STARTED. The place-finger label
        // blinks with no callback.
        monitorViewStatusLabelAnimator.blink {
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                viewModel.onBlinkingFinished(navigatedTo)
            }
        }
        placeFingerOnCameraLabelAnimator.blink {}
        showMeasurementUI()
    }

    private fun showMeasurementUI() {
        // Clears the blocked state and restores the starting look: detecting text, empty graph,
        // starting progress, the starting LCD text, then all measuring views visible.
        isMeasurementUIBlocked = false

        setMeasurementStatusText(getString(R.string.status_detecting))

        showStatusLabel()
        requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).monitor.graph.clear()
        requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).monitor.monitorBg.setProgress(InstantHeartRateViewModel.STARTING_MEASUREMENT_PERCENTAGE)
        requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).monitor.lcd.lcd.visibility = View.VISIBLE
        requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).monitor.lcd.lcd.text = getString(R.string.starting_lcd_heartrate)

        showMeasuringViews()
    }

    private fun showMeasuringViews() {
        with(monitorView!!) {
            heart.visibility = View.VISIBLE
            heartRed.visibility = View.VISIBLE
            graph.visibility = View.VISIBLE
            bpmUnit.visibility = View.VISIBLE
            lcd.lcd.visibility = View.VISIBLE
            // A graph or LCD that has been detached from its parent is added back to the monitor
            // so the visibility changes reach the screen; views still attached stay where they
            // are.
            if (graph.parent == null) {
                this.addView(graph)
            }
            if (lcd.parent == null) {
                this.addView(lcd)
            }
            lcd.lcd.visibility = View.VISIBLE
            lcd.visibility = View.VISIBLE
        }
    }

    private fun hideMeasuringViews() {
        // Besides hiding the measuring views, shows the lock and the tappable measurement label
        // and hides the status label; a detached graph or LCD is reattached hidden.
        with(monitorView!!) {
            heart.visibility = View.GONE
            heartRed.visibility = View.GONE
            graph.visibility = View.GONE
            bpmUnit.visibility = View.GONE
            lcd.lcd.visibility = View.GONE
            if (graph.parent == null) {
                this.addView(graph)
            }
            if (lcd.parent == null) {
                this.addView(lcd)
            }
            lcd.lcd.visibility = View.GONE
            lcd.visibility = View.GONE
            lock.visibility = View.VISIBLE
            setStatusLabelVisibility(View.GONE)
            measurementLabel.visibility = View.VISIBLE
        }
    }

    private fun stopStatusTextsBlinking() {
        // Cancelling a running animator sends onAnimationCancel and then onAnimationEnd to its
        // listeners, so both labels return to full opacity and the status label's finish callback
        // still fires if the fragment is STARTED.
        monitorViewStatusLabelAnimator.stop()
        placeFingerOnCameraLabelAnimator.stop()
    }

    private fun showDebouncedFingerNotDetectedBottomSheet() {
        showDebouncedFingerNotDetected.onNext(ShowHideDebounced(true))
    }

    private fun showFingerNotDetectedBottomSheet() {
        setFingerNotDetectedBottomSheetVisible(true)
    }

    private fun hideFingerNotDetectedBottomSheet() {
        setFingerNotDetectedBottomSheetVisible(false)
        showDebouncedFingerNotDetected.onNext(ShowHideDebounced(false))
    }

    /**
     * The sheet is found by tag in the child fragment manager. A new one is shown only when no
     * tagged sheet is currently visible; with no sheet at all isVisible is null, which counts as
     * not visible. Pending transactions are run first so an already committed show or dismiss is
     * applied before another sheet is added. Hiding uses dismissAllowingStateLoss, so it also
     * works after state has been saved, and does nothing when no sheet exists.
     */
    private fun setFingerNotDetectedBottomSheetVisible(visible: Boolean) {
        childFragmentManager.apply {
            val fingerNotDetectedFragment = findFragmentByTag(FINGER_NOT_DETECTED_BOTTOM_SHEET_TAG) as? FingerNotDetectedBottomSheet

            val isVisible = fingerNotDetectedFragment?.isVisible
            if (visible) {
                if (isVisible != true) {
                    executePendingTransactions()
                    FingerNotDetectedBottomSheet.newInstance().show(this, FINGER_NOT_DETECTED_BOTTOM_SHEET_TAG)
                }
            } else {
                fingerNotDetectedFragment?.dismissAllowingStateLoss()
            }
        }
    }

    private fun setKeepActivityOnScreen(keepOnScreen: Boolean) {
        // The status label is shown even when the activity is gone; only the window flag change is
        // skipped then.
        showStatusLabel()
        val activity: Activity? = activity
        if (ContextUtils.isGoneOrFinishing(activity)) {
            return
        }
        val window: Window = activity!!.window ?: return
        if (keepOnScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * Replaces the status label with the lock and a white measurement label carrying the given
     * reason, and fills the progress to 100; the flag set here keeps onNavigatedTo from resetting
     * this state.
     */
    private fun blockMeasurementUI(why: String) {
        isMeasurementUIBlocked = true
        monitorView!!.measurementLabel.text = why
        monitorView!!.measurementLabel.visibility = View.VISIBLE
        monitorView!!.measurementLabel.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
        monitorView!!.setStatusLabelVisibility(View.GONE)
        monitorView!!.lock.visibility = View.VISIBLE
        requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).monitor.monitorBg.setProgress(100)
    }

    private fun showStatusLabel() {
        monitorView!!.setStatusLabelVisibility(View.VISIBLE)
        // Text colour is applied only while attached to an activity, and the label view is added
        // again if it has lost its parent.
        if (activity != null) {
            monitorView!!.setStatusLabelTextColor(R.color.instant_heart_rate_measuring_color)
        }
        if (!monitorView!!.hasStatusLabelParent()) {
            monitorView!!.addStatusLabelView()
        }
    }

    /**
     * Entry point when the screen becomes current. navigatedTo is set before anything else so
     * debounced events and later callbacks see it, the UI is reset unless blocked, and then the
     * camera permission is requested.
     */
    fun onNavigatedTo() {
        navigatedTo = true
        if (!isMeasurementUIBlocked) {
            showMeasurementUI()
        }
        Log.d(LOG_TAG, "onNavigatedTo")
        startMeasurementWithPermissions()
    }

    fun startMeasurementWithPermissions() {
        // Can be reached from onStart, onResume and navigation before the fragment is added; in
        // that case it only logs and returns.
        if (!isAdded) {
            Log.d(LOG_TAG, "startMeasurementWithPermissions, but isAdded == false")
            return
        }
        Log.d(LOG_TAG, "startMeasurementWithPermissions")
        showMeasuringViews()

        // Reporting camera system info is best effort: an AssertionError is logged and the
        // permission flow continues.
        try {
            val reporter = CameraSystemInfoReporter.withDefaultContext()
            reporter.reportCameraSystemInfo()
        } catch (e: AssertionError) {
            Log.e(LOG_TAG, e.message)
        }

        // Only the camera permission is requested, with a heart-rate rationale; PermissionsHandler
        // calls one of the two lambdas with the outcome.
        val cameraRequiredPermission = Permissions.combined(Permission.CAMERA)
        val cameraPermissionsRequest = cameraRequiredPermission.behavingAsUsual()
                .withRationale(R.string.permission_rationale_message_heartrate,
                        R.string.permission_rationale_title_heartrate)

        val onGranted = { onCameraPermissionGranted() }
        val onNotGranted = { onCameraPermissionNotGranted() }
        PermissionsHandler.withContextOf(this)
                .tryToObtain(cameraRequiredPermission,
                        cameraPermissionsRequest,
                        onGranted,
                        onNotGranted)
    }

    private fun onCameraPermissionNotGranted() {
        // After telling the view model, the host activity is finished unless the fragment is
        // detached or the activity is already finishing.
        viewModel.onCameraPermissionsNotGranted()
        if (ContextUtils.isAttachedToNotFinishing(this)) {
            requireActivity().finish()
        }
    }

    private fun onCameraPermissionGranted() {
        Log.d(LOG_TAG, "tryToObtain")
        // startMeasurementCalled is set before starting so a later onResume does not call
        // onNavigatedTo again; a grant arriving after destruction is ignored.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            viewModel.startMeasurementCalled = true
            Log.d(LOG_TAG, "pre start measurement")
            startMeasurement()
        }
    }

    private fun startMeasurement() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            // Each call builds a new component; on success the view model starts measuring with
            // the current navigatedTo value. A SuitableCameraNotFoundException goes to the view
            // model, any other error is only logged, and the subscription is handed to
            // disposeOnDetach.
            initHeartRateComponent().subscribe({ component: HeartRateComponent ->
                viewModel.startMeasurement(navigatedTo, component)
            }, { e: Throwable ->
                when (e) {
                    is SuitableCameraNotFoundException -> {
                        viewModel.onSuitableCameraNotFound(e)
                    }
                    else -> {
                        logOnError.invoke(e)
                    }
                }
            }).disposeOnDetach()
        } else {
            Log.d(LOG_TAG, "start measurement run finished, but lifecycle was wrong")
        }
    }

    /**
     * navigatedTo is cleared at once so pending debounced sheets and blink callbacks stop acting,
     * while ending the measurement is posted to the view's queue and skipped if by then the
     * fragment is detached or its activity finishing; the view model gets null when no component
     * was ever created. The sheet is hidden and blinking stopped right away.
     */
    fun onNavigatedAway() {
        Log.d(LOG_TAG, "onNavigatedAway")
        navigatedTo = false
        runDelayed(view) {
            Log.d(LOG_TAG, "onNavigatedAway runDelayed")
            if (ContextUtils.isDetachedOrAttachedToFinishing(this)) {
                return@runDelayed
            }
            val component = if (this::heartRateComponent.isInitialized) heartRateComponent else null
            Log.d(LOG_TAG, "onNavigatedAway runDelayed endMeasurement")
            viewModel.endMeasurement(component)
        }

        hideFingerNotDetectedBottomSheet()
        stopStatusTextsBlinking()
    }

    override fun onPause() {
        // Pause is forwarded to MainViewGroupNew before super, resume after the start logic in
        // onResume.
        requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // With AppParams.manualClickStatus set, resuming stops any running measurement instead of
        // starting one. Otherwise, if the fragment is user-visible, measuring starts through
        // onNavigatedTo unless the resolver activity is showing its tutorial or a start already
        // followed a permission grant.
        if (AppParams.manualClickStatus) {
            if (this::heartRateComponent.isInitialized) {
                Log.d(LOG_TAG, "onResume stopMeasuring")
                heartRateComponent.stopMeasuring()
            }
        } else if (userVisibleHint) {
            if (activity is HeartRateResolverActivity) {
                val resolverActivity = activity as HeartRateResolverActivity?
                if (resolverActivity!!.isShowingTutorial) {
                    return
                }
            }
            if (!viewModel.startMeasurementCalled) {
                onNavigatedTo()
            }
        }
        requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).onResume()
    }

    private fun playBeep() {
        // Does nothing until the background-built player has arrived.
        mBeepPlayer?.play()
    }

    override fun onStart() {
        super.onStart()
        // The statistics session spans onStart to onStop.
        Statistics.startSession()
        // Restarts measuring when the fragment comes back to the foreground while still navigated
        // to, matching the endMeasurement done in onStop.
        if (navigatedTo) {
            Log.d(LOG_TAG, "onStart onNavigatedTo")
            startMeasurementWithPermissions()
        }
    }

    override fun onStop() {
        Statistics.endSession()
        super.onStop()
        // Measuring is ended on every stop, with null when no component exists.
        val component = if (this::heartRateComponent.isInitialized) heartRateComponent else null
        Log.d(LOG_TAG, "onStop endMeasurement")
        viewModel.endMeasurement(component)
    }

    private fun setMeasurementStatusText(text: String) {
        // Does nothing while monitorView is still null.
        monitorView?.setStatusLabelText(text)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The view model sees every result first; the fragment then reacts to specific codes:
        // RESULT_CODE finishes the activity, result 101 creates a drink check-in, request 103 a
        // steps check-in and result 105 shows the message in the main view. The checks are
        // independent, so more than one can fire.
        viewModel.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_CODE) {
            requireActivity().finish()
        }
        if (resultCode == 101) {
            showHydrationDetails()
        }
        if (requestCode == 103) {
            showStepsDetails()
        }
        if (resultCode == 105) {
            showAZBAlterMsg()
        }
    }

    /**
     * Builds a live check-in for "drink" (with water) or "steps", matched ignoring case; for any
     * other type checkIn stays null and the ?. setters below do nothing.
     */
    private fun createNewCheckin(type: String) {
        var checkIn: CheckIn? = null
        val calendar: Calendar = GregorianCalendar.getInstance(Locale.getDefault())
        val countTimestampInDaysFromTimestampInMilliseconds: Long = DateUtils.countTimestampInDaysFromTimestampInMilliseconds(calendar.timeInMillis,
                calendar.timeZone)
        val start = System.currentTimeMillis()
        calendar.timeInMillis = start
        calendar[14] = 999
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[12] = 59
        calendar[Calendar.SECOND] = 59
        val end: Long = Math.min(calendar.timeInMillis, start)
        val duration = (end - start) / 1000

        if (type.equals("drink", ignoreCase = true)) {
            checkIn = CheckIn("drink", "water")
        } else if (type.equals("steps", ignoreCase = true)) {
            checkIn = CheckIn("steps", null)
        }

        // The remote id takes only the day count as input, and the same generator is used for both
        // check-in types.
        val checkInRemoteId = APIObjectUtils.generateStepsRemoteId(countTimestampInDaysFromTimestampInMilliseconds)
        checkIn?.setProperty("remoteid", checkInRemoteId)
        checkIn?.timestamp = end
        checkIn?.start = start
        checkIn?.end = end
        checkIn?.live = true
        checkIn?.value = 0.0
        checkIn?.steps = 0
        checkIn?.version = 0
        checkIn?.duration = duration.toDouble()

        try {
            // user_id is attached only when a default session exists; an exception while looking
            // it up is logged and the check-in is still written.
            val currentSession = SessionController.getDefaultSession()
            if (currentSession != null && checkIn != null) {
                checkIn.setProperty("user_id", currentSession.userId)
            }
        } catch (e: Exception) {
            Log.e(e)
        }

        // The check-in is inserted only when writing it to a file returned a URI; the detail
        // screen is started either way.
        val file: Uri? = CheckinSyncServiceAPI.writeCheckInToFile(checkIn)
        if (file != null) {
            CheckinSyncServiceAPI.insertCheckin(activity, file)
        }

        CheckinDetailActivity.start(checkIn)
    }

    fun showHydrationDetails() {
        createNewCheckin("drink")
    }

    fun showStepsDetails() {
        createNewCheckin("steps")
    }

    override fun setLoadingVisible(loading: Boolean) {
        // requireView throws when there is no view; the loading observer is bound to
        // viewLifecycleOwner, so its calls arrive only while the view exists.
        val loader: View? = requireView().findViewById<ProgressBar>(R.id.loader)
        loader?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    fun requestContentLayout() {
        requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).requestLayout()
    }

    fun showAZBAlterMsg() {
        requireView().findViewById<MainViewGroupNew>(R.id.mainViewGroupNew).showAZBAlterMsg()
    }

    /**
     * Fades a view between opaque and transparent with one ObjectAnimator. REVERSE with
     * repeatCount 17 gives 18 runs of 600 ms, about 10.8 seconds; blink adds listeners and starts
     * it, stop cancels it.
     */
    class ViewBlinker(val targetToBlink: View) {

        companion object {
            private const val ONE_BLINK_DURATION_MS = 600L
            private const val BLINK_REPEAT_COUNT = 17
        }

        /**
         * Created on first access, so blink and stop work on the same animator.
         */
        private val statusLabelBlinkingAnimation: ObjectAnimator by lazy {
            with(ObjectAnimator.ofFloat(targetToBlink, View.ALPHA, 1f, 0f)) {
                duration = ONE_BLINK_DURATION_MS
                repeatMode = ValueAnimator.REVERSE
                repeatCount = BLINK_REPEAT_COUNT
                this
            }
        }

        fun blink(onFinished: () -> Unit) {
            statusLabelBlinkingAnimation.addListener(object : Animator.AnimatorListener {

                // Reached both on natural end and after cancel; full opacity is restored before
                // onFinished runs.
                override fun onAnimationEnd(animator: Animator) {
                    targetToBlink.alpha = 1f
                    onFinished()
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }

            })
            statusLabelBlinkingAnimation.addListener(object : Animator.AnimatorListener {

                override fun onAnimationEnd(animator: Animator) {
                }

                override fun onAnimationCancel(animator: Animator) {
                    // Restores full opacity on cancel, since the view may be partly faded when
                    // stopped.
                    targetToBlink.alpha = 1f
                }

                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                }
            })
            statusLabelBlinkingAnimation.start()
        }

        fun stop() {
            statusLabelBlinkingAnimation.cancel()
        }

    }

}
