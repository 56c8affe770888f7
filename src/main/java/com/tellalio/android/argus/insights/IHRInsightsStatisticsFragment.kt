package com.tellalio.android.argus.insights

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.check_ins.CheckInsCursor
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter
import com.tellalio.android.argus.check_ins.timeline.formatters.NumberFormatter
import com.tellalio.android.argus.check_ins.timeline.formatters.UnitDependantNumberFormatter
import com.tellalio.android.argus.db.ObjectDatabase
import com.tellalio.android.argus.db.Statistic
import com.tellalio.android.argus.db.StatisticMethod
import com.tellalio.android.argus.db.StatisticType
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.CustomTypefaceSpan
import com.tellalio.android.argus.utils.LOG_TAG
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.span_range.DaySpanRangeController
import com.tellalio.android.argus.utils.span_range.MonthSpanRangeController
import com.tellalio.android.argus.utils.span_range.OnTimeSpanRangeChangedListener
import com.tellalio.android.argus.utils.span_range.SpanType
import com.tellalio.android.argus.utils.span_range.TimeSpanFilteringInput
import com.tellalio.android.argus.utils.span_range.TimeSpanRange
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeController
import com.tellalio.android.argus.utils.span_range.TimeSpanRangeControllerFactory
import com.tellalio.android.argus.utils.span_range.WeekSpanRangeController
import com.tellalio.android.argus.utils.span_range.YearSpanRangeController

import hell.layouts.CheckablesGroup
import hell.views.Checkable

import io.reactivex.Single
import io.reactivex.functions.Consumer

import java.lang.ref.WeakReference
import java.util.Arrays

import org.apmem.tools.layouts.FlowLayout

class IHRInsightsStatisticsFragment : DisposableFragment(),
    PremiumStatusHandler.PremiumWatcher,
    GraphOrListStateOwner {

    /**
     * The currently selected time span range controller.
     */
    var timeSpanRangeController: TimeSpanRangeController? = null

    /**
     * ViewSwitcher, which holds statistics and progress bar pages.
     */
    private var insightsViewSwitcher: ViewSwitcher? = null

    /**
     * @see hell.layouts.CheckablesGroup
     */
    private lateinit var spansGroup: CheckablesGroup

    /**
     * Container for Next and Prev span range buttons and for the text view which displays formatted span range time.
     */
    private lateinit var spanRangeContainer: ViewGroup

    /**
     * Button, which moves to the next span range.
     */
    private lateinit var nextSpanRangeImageButton: View

    /**
     * Button, which moves to the prev span range.
     */
    private lateinit var prevSpanRangeImageButton: View

    /**
     * Text view, which shows the time span range of the [timeSpanRangeController].
     */
    private lateinit var displayedSpanRangeTextView: TextView

    /**
     * Graph view button.
     */
    private var graphViewButton: TextView? = null

    /**
     * Underline view for the graph view button.
     */
    private var graphViewButtonUnderline: View? = null

    /**
     * List view button.
     */
    private var listViewButton: TextView? = null

    /**
     * Underline view for the list view button.
     */
    private lateinit var listViewButtonUnderline: View

    /**
     * Flow layout which holds statistics.
     */
    private lateinit var statisticsLayout: FlowLayout

    /**
     * Type of the check ins.
     */
    private var type: String? = null

    /**
     * Subtype of the check ins.
     */
    private var subtype: String? = null

    /**
     * The service connection which binds service when this fragment is created.
     *
     * @see CheckInsSyncService
     */
    private var serviceConnection: ServiceConnection? = null

    private var syncService: CheckInsSyncService? = null


    /**
     * Handler, which is used to run UI related tasks on the main thread.
     */
    private val mainThreadHandler: Handler = Handler()

    /**
     * The handler, bound to the current thread.
     */
    private val handler: Handler = Handler(Looper.myLooper()!!)

    /**
     * The listener which receives the results of the statistics queries.
     */
    private var onStatisticsQueryResultsListener: CheckInsSyncService.OnQueryResultsListener<Array<Number>>? = null

    /**
     * The weak reference to the listener which is notified about time span range changes.
     */
    private var weakListener: WeakReference<OnTimeSpanRangeChangedListener>? = null

    /**
     * The default statistics, used when no statistics were passed in the arguments.
     */
    private var insightsStatistics: ArrayList<InsightsStatistic>? = null

    /**
     * The array of Statistic objects from which data will be displayed.
     */
    private var statistics: ArrayList<InsightsStatistic> = ArrayList(0)

    /**
     * The last received statistics results.
     */
    private var lastResults: Array<Number>? = Array(0) { 0 }

    /**
     * The array of view holders which are created in [onViewCreated]. These view holders are not Android specific view holders. Each one is just a wrapper for the value text view of a statistic view in [statisticsLayout].
     */
    private var statisticViewHolders: Array<StatisticViewHolder?>? = null
    private var cachedControllers: MutableMap<Int, TimeSpanRangeController> = HashMap()

    /**
     * Ignore the check changed listener which handles the selected span range and which is set to the spans group ([spansGroup]).
     */
    private var ignoreCheckedChange = false

    /**
     * Runs only after SHOW_PROGRESS_DELAY, and only switches pages when the progress bar is not
     * already shown.
     */
    private val showProgressBarRunnable = Runnable {
        if (insightsViewSwitcher != null && insightsViewSwitcher!!.displayedChild != HEADER_PAGE_PROGRESS_BAR) {
            insightsViewSwitcher!!.displayedChild = HEADER_PAGE_PROGRESS_BAR
        }
    }

    private var tagIdsToFilterBy = emptyList<String>()

    /**
     * Graph or List states
     */
    private lateinit var graphOrListState: GraphOrListState
    /**
     * These getters are re-read on each access and are null when the parent fragment does not
     * implement the interface.
     */
    private val graphOrListStateChangedListener: GraphOrListStateChangedListener?
        get() {
            val parentFragment = parentFragment
            return if (parentFragment is GraphOrListStateChangedListener) {
                parentFragment
            } else {
                null
            }
        }

    private val parentGraphOrListStateOwner: GraphOrListStateOwner?
        get() {
            val parentFragment = parentFragment
            return if (parentFragment is GraphOrListStateOwner) {
                parentFragment
            } else {
                null
            }
        }

    private var clicked = false

    /**
     * Any added, changed or removed check-in re-runs the statistics query for the current span.
     */
    private val onCheckInOnDatabaseChangeListener: ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn?> = object  : ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn?> {
        override fun onObjectsAdded(newCheckIns: List<ICheckIn?>) {
            runAsyncQueryStatistics()
        }

        override fun onObjectsChanged(changedCheckIns: List<ICheckIn?>) {
            runAsyncQueryStatistics()
        }

        override fun onObjectsRemoved(removedCheckIns: List<ICheckIn?>) {
            runAsyncQueryStatistics()
        }
    }

    private val parentTimeSpanFilteringListener: TimeSpanFilteringListener?
        get() {
            val parentFragment = parentFragment
            return if (parentFragment is TimeSpanFilteringListener) {
                parentFragment
            } else {
                null
            }
        }

    /**
     * Returns [timeSpanRangeController] if it's not `null`.
     *
     * @return [timeSpanRangeController] if it's not `null`, otherwise the cached week controller or a new controller of the [defaultSpanType].
     */
    fun timeSpanRangeControllerOrDefault(): TimeSpanRangeController {
        // Fallback order: the current controller, then the cached default span controller, then a
        // new controller of defaultSpanType. A new controller is not stored anywhere.
        var controller: TimeSpanRangeController? = timeSpanRangeController
        if (controller == null) {
            controller = cachedControllers[DEFAULT_SPAN]
            if (controller == null) {
                controller = TimeSpanRangeControllerFactory.create(defaultSpanType)
            }
        }
        return controller
    }

    private fun setupStatistics() {
        val durationFormatter: NumberFormatter = DurationFormatter()
        insightsStatistics = ArrayList(Arrays.asList(
            InsightsStatistic(
                "Avg duration",
                StatisticMethod.AVERAGE,
                StatisticType.VALUE,
                "activeDuration",
                durationFormatter
            ),
            InsightsStatistic(
                "Highest duration", StatisticMethod.MAX, StatisticType.VALUE,
                "activeDuration", durationFormatter
            ),
            InsightsStatistic(
                "Lowest duration",
                StatisticMethod.MIN,
                StatisticType.VALUE,
                "activeDuration",
                durationFormatter
            )
        ))
    }

    private fun isFragmentVisible(): Boolean {
        // Returns false before requireView() could throw when there is no view.
        return if (!isAdded || isHidden || view == null) {
            false
        } else requireView().visibility == View.VISIBLE
    }

    fun getUser(): Single<UserProfile> {
        return UserProfileRepositoryImpl().getUser()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnTimeSpanRangeChangedListener) {
            setOnInsightStatisticsFragmentSpanRangeControllerChangeListener(context)
        }
        if (parentGraphOrListStateOwner != null) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = requireArguments()
        Asserts.assertNotNull("Arguments cannot be null!", arguments)
        retainInstance = arguments.getBoolean(ARGUMENT_RETAIN_INSTANCE, false)
        type = arguments.getString(ARGUMENT_TYPE)
        subtype = arguments.getString(ARGUMENT_SUBTYPE)
        val insightsStatistics = arguments.getParcelableArrayList<InsightsStatistic>(
            ARGUMENT_STATISTICS
        )
        // Without a statistics argument, the built-in duration statistics are used. newInstance
        // leaves the key out for an empty list, so an empty list falls back too.
        statistics = if (insightsStatistics == null) {
            setupStatistics()
            this.insightsStatistics!!
        } else {
            insightsStatistics
        }

        // Init all cached time span controllers for all spans.
        cachedControllers = HashMap()
        // Controllers are keyed by the span checkable view ids, which is how onUserChooseSpan and
        // setupSpanRangeViews find them. One instance per span is reused for the fragment's
        // lifetime, so each keeps its own position.
        cachedControllers[R.id.checkable_span_day] =
            DaySpanRangeController()
        cachedControllers[R.id.checkable_span_week] =
            WeekSpanRangeController()
        cachedControllers[R.id.checkable_span_month] =
            MonthSpanRangeController()
        cachedControllers[R.id.checkable_span_year] =
            YearSpanRangeController()

        // Set the default span range controller.
        timeSpanRangeController = cachedControllers[DEFAULT_SPAN]

        // Create new instance of 'on statistics query results listener'. See [runAsyncQueryStatistics].
        onStatisticsQueryResultsListener = OnStatisticsQueryResultsListenerImplementation()

        // Create the service connection.
        serviceConnection =
            ServiceConnectionImplementation()

        // Bind the check ins sync service, creating it if needed.
        val context = AppContextProvider.getContext()
        // Binding and the unbind in onDestroy both go through the application context, so the pair
        // matches even if the hosting activity changes.
        val intent = Intent(context, CheckInsSyncService::class.java)
        context.bindService(
            intent,
            serviceConnection!!,
            Context.BIND_AUTO_CREATE or Context.BIND_ABOVE_CLIENT or Context.BIND_IMPORTANT
        )
    }

    override fun onResume() {
        super.onResume()

        // Setup the span range view with the span buttons and the span range string.
        setupSpanRangeViews()

        // Posted so it runs after onResume returns. The user profile supplies the unit type for
        // the value formatters.
        handler.post {
            disposeOnDetach(getUser().subscribe(
                Consumer { userProfile: UserProfile? -> refreshResultsViews(userProfile) },
                Consumer { throwable: Throwable? -> logOnError(throwable!!) }
            ))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(ARGUMENT_TYPE, type)
        // The subtype is written only when present, like in newInstance.
        if (subtype != null) {
            outState.putString(ARGUMENT_SUBTYPE, subtype)
        }
        outState.putBoolean(ARGUMENT_RETAIN_INSTANCE, retainInstance)
    }

    override fun onDestroy() {
        super.onDestroy()
        // syncService is null if the service never connected, so there is no listener to remove
        // then.
        if (syncService != null) {
            syncService!!.removeOnCheckInsChangeListener(onCheckInOnDatabaseChangeListener)
        }
        val context = AppContextProvider.getContext()
        // serviceConnection is non-null from onCreate until this point. Nulling it makes a late
        // onServiceConnected or onServiceDisconnected ignore the callback.
        context.unbindService(serviceConnection!!)
        syncService = null
        serviceConnection = null
    }

    override fun onDetach() {
        // The observer added in onViewCreated is removed here, so it outlives view recreation.
        PremiumStatusHandler.removePremiumObserver(this)
        super.onDetach()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_insights_statistics, container, false)
        insightsViewSwitcher = view.findViewById(R.id.view_switcher_statistics)
        spansGroup = view.findViewById(R.id.checkables_group_insights_statistic_spans)
        spanRangeContainer = view.findViewById(R.id.container_span_range)
        nextSpanRangeImageButton = view.findViewById(R.id.image_button_next_span_range)
        prevSpanRangeImageButton = view.findViewById(R.id.image_button_prev_span_range)
        displayedSpanRangeTextView = view.findViewById(R.id.text_view_displayed_span_range)

        // Get the graph and list view buttons
        graphViewButton = view.findViewById(R.id.graphViewButtonText) as TextView?
        graphViewButtonUnderline = view.findViewById(R.id.graphViewButtonUnderline)
        listViewButton = view.findViewById(R.id.listViewButtonText) as TextView?
        listViewButtonUnderline = view.findViewById(R.id.listViewButtonUnderline)


        // Get the statistics layout in which statistics' views will be added.
        statisticsLayout = view.findViewById(R.id.flow_layout_statistics)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initForApps calls requireView(), so it can only run once the view exists.
        initForApps()

        // graph or list view switcher
        initGraphViewListViewSwitcher()

        // Initialize with the default graph or list view state
        initDefaultGraphOrListState()


        // Subscribe to premium status changes in order to refresh the span range views.
        PremiumStatusHandler.addPremiumObserver(this)

        // Setup the span range view with the span buttons and the span range string.
        setupSpanRangeViews()
        var spanRangeController: TimeSpanRangeController? =
            cachedControllers[DEFAULT_SPAN]
        var enabledSpanRangeControllerAvailable = false

        // Check and disable the first span range checkable which can be entered, or the default one.
        if (spansGroup.checkedId
            == View.NO_ID
        ) {
            var checkedSpanId = DEFAULT_SPAN
            // The first span that can be entered, in day, week, month, year order, becomes
            // checked. If none can be entered, the week checkable is checked and the cached week
            // controller stays. enabledSpanRangeControllerAvailable then ends false, so the
            // listener is not notified.
            for (id in intArrayOf(
                R.id.checkable_span_day,
                DEFAULT_SPAN,
                R.id.checkable_span_month,
                R.id.checkable_span_year
            )) {
                val cachedSpanRangeController =
                    cachedControllers[id]
                val canEnterCachedSpanRange = canEnterSpanRange(cachedSpanRangeController)
                enabledSpanRangeControllerAvailable = canEnterCachedSpanRange
                if (canEnterCachedSpanRange) {
                    spanRangeController = cachedSpanRangeController
                    checkedSpanId = id
                    break
                }
            }
            val checked = spansGroup.findViewById<View>(
                checkedSpanId
            )
            (checked as Checkable).isChecked = true
            // The checked span is disabled so tapping it again cannot reselect the same span.
            checked.isEnabled = false
        }
        // force is true because timeSpanRangeController already holds the cached week controller
        // from onCreate. Without it, the identity check would skip the first query.
        setupSpanRangeController(spanRangeController, enabledSpanRangeControllerAvailable, true)
        spansGroup.setOnItemCheckedChangeListener(object : CheckablesGroup.OnItemCheckedChangeListener {
            override fun onCheckedChanged(group: CheckablesGroup?, checkedId: Int) {
                onUserChooseSpan(checkedId)
            }
        })
        prevSpanRangeImageButton.setOnClickListener(View.OnClickListener {
            val spanRangeController = timeSpanRangeController ?: return@OnClickListener
            // Controllers are synced and a query runs only when the move actually happened.
            if (spanRangeController.moveToPrevSpanRange()) {
                updateTimeInControllers(spanRangeController)
                runAsyncQueryStatistics()
            }
        })
        nextSpanRangeImageButton.setOnClickListener(View.OnClickListener {
            val spanRangeController = timeSpanRangeController ?: return@OnClickListener
            if (spanRangeController.moveToNextSpanRange()) {
                updateTimeInControllers(spanRangeController)
                runAsyncQueryStatistics()
            }
        })
        val context: Context = view.context

        // Init a layout inflater in order to create a statistic view for each statistic from the statistic array.
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Setup the properties of the statistics layout.
        statisticsLayout.setWeightDefault(3f)
        statisticsLayout.gravity = Gravity.FILL
        statisticsLayout.orientation = FlowLayout.HORIZONTAL


        // Holders are indexed like statistics. refreshResultsViews pairs holder i with
        // lastResults[i] and statistics[i].
        statisticViewHolders = arrayOfNulls(statistics.size)
        val count = statistics.size
        for (i in 0 until count) {

            // Inflate the statistic view which contains two text views (title and value).
            val itemView: View
            if ("CM".equals("argus", ignoreCase = true)) {
                itemView = inflater.inflate(R.layout.item_workout_statistic, null, false)
            } else {
                // Inflate the statistic view which contains two text views (title and value).
                itemView = if (i == 1) {
                    inflater.inflate(R.layout.item_big_insights_statistic, null, false)
                } else {
                    inflater.inflate(R.layout.item_insights_statistic, null, false)
                }
            }

            // Set the statistic title
            val titleTextView = itemView.findViewById<TextView>(R.id.text_view_statistic_title)
            val valueTextView = itemView.findViewById<TextView>(R.id.text_view_statistic_value)
            if (statistics[i] != null) {
                titleTextView.text = statistics[i].title
            }

            // Give each statistic view wrap content flow layout params with equal weight.
            val layoutParams = FlowLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.weight = 1f
            itemView.layoutParams = layoutParams

            // Create the statistic view holder and cache it.
            statisticViewHolders!![i] =
                StatisticViewHolder(valueTextView)

            // Add the statistic view to the 'statistics layout'.
            statisticsLayout.addView(itemView)
        }
        // The fragment starts on the progress page until the first results arrive.
        insightsViewSwitcher?.setDisplayedChild(HEADER_PAGE_PROGRESS_BAR)
    }

    private fun initForApps() {
        if (!"CM".equals("ihr", ignoreCase = true) && !"CM".equals(
                "GB",
                ignoreCase = true
            )
        ) {
            view?.background = null
            val layout = requireView().findViewById(R.id.graphOrListStateLayout) as ConstraintLayout
            layout.visibility = View.GONE
            val checklist =
                requireView().findViewById(R.id.checkables_group_insights_statistic_spans) as CheckablesGroup
            checklist.background = null
            val graphOrListStateLayout = requireView().findViewById(R.id.graphOrListStateLayout) as ConstraintLayout
            graphOrListStateLayout.visibility = View.GONE

        }
    }

    private fun initDefaultGraphOrListState() {
        setGraphOrListState(GraphOrListState.create(DEFAULT_GRAPH_OR_LIST_STATE, this))
    }

    private fun onUserChooseSpan(checkedId: Int) {
        if (ignoreCheckedChange) {
            return
        }

        // Get the cached time span range controller for the checked span.
        val spanRangeController: TimeSpanRangeController? = cachedControllers[checkedId]
        // Lets canEnterSpanRange accept this one user tap even when no session is logged in. The
        // check itself resets the flag.
        clicked = true
        checkSpanItemAndSetupSpan(spanRangeController, checkedId, false)
    }

    private fun updateTimeInControllers(currentSpanRangeController: TimeSpanRangeController) {
        // These casts throw if the day or week entries in cachedControllers ever hold another
        // controller type.
        val dayRangeController: DaySpanRangeController = cachedControllers[R.id.checkable_span_day] as DaySpanRangeController
        val weekRangeController: WeekSpanRangeController = cachedControllers[R.id.checkable_span_week] as WeekSpanRangeController
        // Only a month controller pushes its month into the day and week controllers. Moves in
        // other spans leave the rest untouched.
        if (currentSpanRangeController.spanType == SpanType.MONTH) {
            val currentMonth = currentSpanRangeController.getMonth()
            dayRangeController.setMonth(currentMonth)
            weekRangeController.setMonth(currentMonth)
        }
    }

    /**
     * Check and disable the clicked span button, and uncheck and enable all others.
     *
     * @param checkablesGroup The checkables group which check changes we are listening to.
     * @param checkedId       The [View.getId] of the clicked span button.
     */
    private fun handleCheckablesState(checkablesGroup: CheckablesGroup, checkedId: Int) {
        // Setting checked states below fires the group's change listener. The flag makes
        // onUserChooseSpan ignore those programmatic changes, so they cannot re-enter span
        // selection.
        ignoreCheckedChange = true

        // For each checkable item, if it is the clicked one then disable and check it, otherwise enable and uncheck it.
        for (checkable in checkablesGroup.checkables) {
            val view = checkable as View
            val isClicked = view.id == checkedId
            // Each property is written only when it differs, which avoids needless checked-change
            // callbacks and redraws.
            if (view.isEnabled == isClicked) {
                view.isEnabled = !isClicked
            }
            if (checkable.isChecked != isClicked) {
                checkable.isChecked = isClicked
            }
        }
        ignoreCheckedChange = false
    }

    private fun initGraphViewListViewSwitcher() {
        // Set the graph view button click listener
        graphViewButton?.setOnClickListener { view: View? ->
            setGraphOrListState(GraphState(this))
        }

        // Set the list view button click listener
        listViewButton?.setOnClickListener { view: View? ->
            setGraphOrListState(ListState(this))
        }
    }

    private fun setGraphOrListState(state: GraphOrListState) {
        graphOrListState = state
        onGraphOrListStateChanged()
    }

    private fun onGraphOrListStateChanged() {
        graphOrListState.init()

        // Notify graph or list state change listener
        val stateChangedListener = graphOrListStateChangedListener
        stateChangedListener?.onGraphOrListStateChanged(graphOrListState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        insightsViewSwitcher = null
        statisticViewHolders = null
    }

    /**
     * Set [OnTimeSpanRangeChangedListener] which is called when a new time span range item is selected.
     *
     * @param listener The listener.
     */
    fun setOnInsightStatisticsFragmentSpanRangeControllerChangeListener(
        listener: OnTimeSpanRangeChangedListener?
    ) {
        // The weak reference does not keep the listener, often the attaching activity, alive. A
        // cleared reference acts like no listener.
        weakListener = WeakReference(listener)
    }

    /**
     * Update the text of the [displayedSpanRangeTextView] text view.
     */
    private fun refreshDisplayedSpanRangeString() {
        // Returns until the fragment reaches CREATED.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            return
        }
        // INVISIBLE rather than GONE keeps the container's space in the layout when no controller
        // is set.
        val visibility = if (timeSpanRangeController != null) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        if (spanRangeContainer.visibility != visibility) {
            spanRangeContainer.visibility = visibility
        }

        // Update the current span range text according to the currently selected time span range controller.
        var spanRangeText: CharSequence? = null
        if (timeSpanRangeController != null) {
            spanRangeText = timeSpanRangeController!!.formatSpanRange()
        }
        displayedSpanRangeTextView.text = spanRangeText
    }

    /**
     * Check whether a new span range can be entered. New span range can be entered only when the user is logged in or the [clicked] flag is `true`, and the listener referenced by [weakListener] is missing or allows entering the selected span range. The [clicked] flag is reset.
     *
     * @param spanRangeController The new span range controller which we are trying to enter.
     */
    private fun canEnterSpanRange(spanRangeController: TimeSpanRangeController?): Boolean {
        val listener =
            if (weakListener == null) null else weakListener!!.get()
        // A logged-out user may enter a span only when clicked is set by a real tap. clicked
        // always ends false after this call, so the allowance covers a single check.
        val canEnterSpanRange =
            if (SessionController.isUserLoggedIn() || clicked) {
                clicked = false
                listener == null || listener.shouldChangeTimeSpanRangeController(
                    activity,
                    this,
                    spanRangeController
                )
            } else {
                false
            }
        return canEnterSpanRange
    }

    private fun setupSpanRangeViews() {
        // With no visible view or no live listener, the span views keep their previous setup until
        // the next onResume or premium status change.
        if (!isFragmentVisible()) {
            return
        }
        val listener =
            if (weakListener == null) null else weakListener!!.get()
        if (listener == null) {
            return
        }

        // Setup all 4 time span range views.
        for (id in intArrayOf(
            R.id.checkable_span_day,
            R.id.checkable_span_week,
            R.id.checkable_span_month,
            R.id.checkable_span_year
        )) {
            val spanRangeView = spansGroup.findViewById<View>(id) as Checkable
            val cachedSpanRangeController =
                cachedControllers[id]
            listener.setupTimeSpanRangeViewForController(
                activity, this,
                cachedSpanRangeController, spanRangeView
            )
        }
    }

    private fun checkableIdForSpanRangeController(spanRangeController: TimeSpanRangeController?): Int {
        // A null or unknown controller maps to the week checkable.
        var id = R.id.checkable_span_week
        if (spanRangeController is DaySpanRangeController) {
            id = R.id.checkable_span_day
        } else if (spanRangeController is WeekSpanRangeController) {
            id = R.id.checkable_span_week
        } else if (spanRangeController is MonthSpanRangeController) {
            id = R.id.checkable_span_month
        } else if (spanRangeController is YearSpanRangeController) {
            id = R.id.checkable_span_year
        }
        return id
    }

    /**
     * Setup the span range controller. If the given [spanRangeController] differs from [timeSpanRangeController] or [force] is `true`, it becomes the current controller and the statistics are queried again.
     *
     * @param spanRangeController The new span range controller.
     * @param callListener        Whether [OnTimeSpanRangeChangedListener.onChangeTimeSpanRangeController] should
     * be called or not.
     * @param force               Whether the controller is set and the query is run even if the controller did not change.
     */
    private fun setupSpanRangeController(
        spanRangeController: TimeSpanRangeController?,
        callListener: Boolean,
        force: Boolean
    ) {
        // Check if we have received a new span range controller and if yes run async statistics query.
        val listener =
            if (weakListener == null) null else weakListener!!.get()
        // This is a reference comparison. Passing the same cached controller instance again does
        // nothing unless force is set.
        if (timeSpanRangeController !== spanRangeController || force) {
            timeSpanRangeController = spanRangeController
            runAsyncQueryStatistics()
        }
        // The listener is notified whenever callListener is true, even if the controller did not
        // change.
        if (callListener && listener != null) {
            listener.onChangeTimeSpanRangeController(
                activity,
                this,
                timeSpanRangeController
            )
        }
    }

    private fun runAsyncQueryStatistics() {
        // Before the service connects nothing is queried. onServiceConnected runs the first query.
        if (syncService == null || onStatisticsQueryResultsListener == null) {
            return
        }

        // Prepare the progress bar. If the results take longer than the delay, the progress bar is displayed instead of the statistics.
        mainThreadHandler.removeCallbacks(showProgressBarRunnable)
        mainThreadHandler.postDelayed(showProgressBarRunnable, SHOW_PROGRESS_DELAY)
        Log.d(this.LOG_TAG, "runAsyncQueryStatistics() executed")

        // Run statistic query.
        val timeSpanRange: TimeSpanRange? = timeSpanRangeController?.getSpanRange()
        // Bloodpressure statistics are averaged locally from raw check-ins instead of asking the
        // service for statistics.
        if (type.equals("bloodpressure", ignoreCase = true)) {
            runQueryForSupplementaryData(timeSpanRange?.fromTimestamp, timeSpanRange?.toTimestamp)
        } else {
            syncService!!.queryCheckInsStatisticsAsynchronously(
                statistics.toTypedArray<Statistic>(), type, subtype,
                timeSpanRange?.fromTimestamp, timeSpanRange?.toTimestamp, tagIdsToFilterBy,
                onStatisticsQueryResultsListener!!
            )
        }

        // Filter performances
        val listener = parentTimeSpanFilteringListener
        listener?.filterData(timeSpanRangeController?.createFilteringData())

        // Disable the span range views (span range buttons and spans) before we load the new results. They will be enabled when we receive the results.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            nextSpanRangeImageButton.isEnabled = false
            prevSpanRangeImageButton.isEnabled = false
            for (checkable in spansGroup.checkables) {
                (checkable as View).isEnabled = false
            }
        }
    }

    /**
     * Check the span range checkable in [spansGroup] and setup the new span range controller. If the span range cannot be entered, the checkable of the current span range controller is checked again.
     *
     * @param spanRangeController The new span range controller.
     * @param checkedId           The [View.getId] of the span checkable which will be checked.
     * @param forcedSpanController If the span range controller is forced or is a natural selection of span range.
     * @param timestamp           The custom timestamp to set into the span controller
     */
    private fun checkSpanItemAndSetupSpan(
        spanRangeController: TimeSpanRangeController?,
        checkedId: Int,
        forcedSpanController: Boolean,
        timestamp: Long? = null
    ) {
        // The permission check runs before timestamps are touched. The custom timestamp is applied
        // to the given controller even when entering is refused.
        val canEnterSpanRange = canEnterSpanRange(spanRangeController)
        setCustomTimestamp(spanRangeController, timestamp)
        if (canEnterSpanRange) {

            // Check the clicked span view and disable it, enable all others.
            handleCheckablesState(spansGroup, checkedId)

            // Setup the span range controller and notify the [OnTimeSpanRangeChangedListener] if there is one.
            setupSpanRangeController(spanRangeController, true, forcedSpanController)
        } else {

            // We cannot enter the new span range, so the current span view is checked again.
            val currentSpanRangeController =
                timeSpanRangeController
            handleCheckablesState(
                spansGroup,
                checkableIdForSpanRangeController(currentSpanRangeController)
            )
        }
    }

    private fun setCustomTimestamp(timeSpanRangeController: TimeSpanRangeController?, timestamp: Long?) {
        // Every other cached controller loses its custom timestamp. The given one keeps its own
        // until a new timestamp replaces it.
        resetCustomTimestamps(timeSpanRangeController)
        if (timestamp == null) {
            return
        }
        timeSpanRangeController?.setCustomTimestamp(timestamp)
    }

    private fun resetCustomTimestamps(timeSpanRangeController: TimeSpanRangeController?) {
        // Filter out the controller that is passed as a parameter and reset timestamp for remaining controllers
        cachedControllers
            .filter { (_, value): Map.Entry<Int, TimeSpanRangeController> -> value != timeSpanRangeController }
            .forEach { (_, value): Map.Entry<Int, TimeSpanRangeController> -> value.resetCustomTimestamp() }
    }

    private fun runQueryForSupplementaryData(from: Long?, to: Long?) {
        syncService!!.queryCheckInsByTypeAsynchronously(
            type, subtype,
            object : CheckInsSyncService.OnQueryResultsListener<CheckInsCursor?> {
                override fun onQueryResults(checkIns: CheckInsCursor?) {
                    // There is one slot per statistic, in statistics order, each starting at 0.
                    val results = Array<Number>(statistics.size) { 0 }
                    val size = statistics.size
                    var i = 0
                    while (i < size) {
                        results[i] = 0
                        i++
                    }
                    // Number of check ins within the time range.
                    var count = 0
                    if (checkIns != null) {
                        try {
                            if (checkIns.count > 0) {
                                val checkInsCount = checkIns.count
                                var position = 0
                                while (position < checkInsCount) {
                                    val checkIn = checkIns.getObjectAtPosition(position)
                                    if (checkIn != null) {
                                        // A null bound is replaced by the check-in's own
                                        // timestamp, so that side of the range test always passes.
                                        // A null from or to therefore leaves that side unbounded.
                                        val fromTimestamp: Long = from ?: checkIn.getTimeStamp()
                                        val toTimestamp: Long = to ?: checkIn.getTimeStamp()
                                        if (checkIn.getTimeStamp() >= fromTimestamp && checkIn.getTimeStamp() <= toTimestamp) {
                                            val valuesCheckIn = CheckIn(checkIn.getPrimaryValues(), checkIn.getSecondaryValues())
                                            val statisticsSize = statistics.size
                                            var j = 0
                                            while (j < statisticsSize) {
                                                val property: String? = (statistics[j] as Statistic).property
                                                // Sums the statistic's property over the matching
                                                // check-ins before averaging.
                                                results[j] = results[j].toDouble() + valuesCheckIn.getPropertyAsDouble(property)
                                                j++
                                            }
                                            count++
                                        }
                                    }
                                    position++
                                }
                            }
                        } finally {
                            if (!checkIns.isClosed) {
                                checkIns.close()
                            }
                        }
                    }
                    val resultsSize = results.size
                    for (index in 0 until resultsSize) {
                        // Each slot becomes the mean over the check-ins in range. For example, two
                        // readings of 120 and 130 sum to 250, and 250.0 / 2 gives 125.0. With no
                        // check-in in range, count stays 0 and every slot becomes 0.0 / 0, which
                        // is NaN.
                        results[index] = results[index].toDouble() / count
                    }
                    // Local results go through the same listener as service results, so the UI
                    // path is shared. With no check-in in range an empty array is passed, so each
                    // statistic shows the empty placeholder.
                    onStatisticsQueryResultsListener!!.onQueryResults(if (count > 0) results else emptyArray<Number>())
                }
            })
    }

    fun refreshResultsViews(userProfile: UserProfile?) {
        for (statistic in statistics) {
            if (statistic == null) {
                continue
            }
            val valueFormatter = statistic.valueFormatter
            // Units are applied before the view check so formatters stay current even while there
            // is no view.
            if (valueFormatter is UnitDependantNumberFormatter) {
                val unitType = userProfile?.unitsOrDefault ?: UnitsType.DEFAULT
                valueFormatter.setUnitsType(unitType)
            }
        }
        if (statisticViewHolders == null || insightsViewSwitcher == null) {
            // After onDestroyView the views are gone. Only the formatter units above are updated
            // then.
            return
        }
        if (lastResults == null) {
            lastResults = arrayOf()
        }


        // Set results to the views and select whether each views will contain the statistic result value or it will be empty.
        val count = statisticViewHolders!!.size
        for (i in 0 until count) {
            var valueString: CharSequence? = EMPTY_STAT
            var ssb: SpannableStringBuilder? = SpannableStringBuilder()
            // A slot with no result, or beyond a shorter results array, shows EMPTY_STAT.
            if (i < lastResults!!.size && lastResults!![i] != null && statistics[i] != null) {
                statistics[i]
                    .valueFormatter.setPreciseFormat(true, 1)
                valueString = statistics[i].valueFormatter
                    .format(lastResults!![i].toDouble(), null)
            }
            if ("CM".equals("argus", ignoreCase = true) && !type.equals("weight", ignoreCase = true) && !type.equals("bloodpressure", ignoreCase = true)) {
                // split hour min
                if (valueString!!.isNotEmpty()) {
                    // The formatted value is split on colons. "1:05:00" becomes "1 H 05 MIN",
                    // using only the first two parts. "05:30" becomes "05 MIN". Any other part
                    // count leaves the text empty. The span offsets match the suffix lengths: 2
                    // for " H" and 4 for " MIN".
                    val hourMin = valueString.toString().split(":").toTypedArray()
                    val context: Context? = activity
                    val cf = TextUtils.loadTypefaceFromAssets(context, getString(R.string.font_path_league_gothic_regular))
                    when {
                        hourMin.size == 3 -> {
                            ssb = SpannableStringBuilder()
                            ssb!!.append(hourMin[0])
                            val hourEPos = ssb!!.length
                            ssb!!.setSpan(CustomTypefaceSpan(cf), 0, hourEPos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                            ssb!!.append(" H")
                            ssb!!.setSpan(CustomTypefaceSpan(cf), hourEPos, hourEPos + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                            ssb!!.setSpan(RelativeSizeSpan(0.65f), hourEPos, hourEPos + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            ssb!!.append(" ")
                            ssb!!.append(hourMin[1])
                            val minEPos = ssb!!.length
                            ssb!!.append(" MIN")
                            ssb!!.setSpan(CustomTypefaceSpan(cf), minEPos, minEPos + 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                            ssb!!.setSpan(RelativeSizeSpan(0.65f), minEPos, minEPos + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        hourMin.size == 2 -> {
                            ssb = SpannableStringBuilder()
                            ssb!!.append(hourMin[0])
                            val hourEPos = ssb!!.length
                            ssb!!.setSpan(CustomTypefaceSpan(cf), 0, hourEPos, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                            ssb!!.append(" MIN")
                            ssb!!.setSpan(CustomTypefaceSpan(cf), hourEPos, hourEPos + 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                            ssb!!.setSpan(RelativeSizeSpan(0.65f), hourEPos, hourEPos + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                }
                statisticViewHolders!![i]!!.valueTextView.text = ssb
            } else
                statisticViewHolders!![i]!!
                    .valueTextView.text = valueString
        }


        // Check if the time span range controllers which can go to previous or next span ranges.
        var toNextSpanRange = false
        var toPrevSpanRange = false
        if (timeSpanRangeController != null) {
            toNextSpanRange = timeSpanRangeController!!.hasNextSpanRange()
            toPrevSpanRange = timeSpanRangeController!!.hasPrevSpanRange()
        }
        refreshDisplayedSpanRangeString()

        // Update the span range views only once the fragment is at least created.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            nextSpanRangeImageButton.isEnabled = toNextSpanRange
            prevSpanRangeImageButton.isEnabled = toPrevSpanRange
            for (checkable in spansGroup.checkables) {
                val view = checkable as View
                // Every span is enabled except the checked one, matching the state
                // handleCheckablesState leaves.
                view.isEnabled = view.id != spansGroup.checkedId
            }
            // Switching only when needed avoids restarting the switcher animation.
            if (insightsViewSwitcher!!.displayedChild != HEADER_PAGE_STATISTICS) {
                insightsViewSwitcher!!.displayedChild = HEADER_PAGE_STATISTICS
            }
        }
    }

    /**
     * Called when the premium status of the user changes. The span range views are set up again.
     *
     * @param observable The premium status observable.
     * @param data       The new premium status. It is not used here.
     */
    override fun update(observable: LooperAwareObservable<PremiumStatus>?, data: PremiumStatus?) {
        // Premium status can change which spans may be entered, so the span views are set up
        // again.
        setupSpanRangeViews()
    }

    fun moveOntoNextSpan(spanType: SpanType, timestamp: Long) {
        val checkId: Int
        checkId = when (spanType) {
            SpanType.DAY -> R.id.checkable_span_year
            SpanType.WEEK, SpanType.MONTH -> R.id.checkable_span_day
            SpanType.YEAR -> R.id.checkable_span_month
        }
        val timeSpanRangeController = cachedControllers[checkId]
        checkSpanItemAndSetupSpan(timeSpanRangeController, checkId, true, timestamp)
    }


    fun onFilteringTagsChanged(tagIdsToFilterBy: List<String>) {
        // The tag list is replaced, not merged, and the current span is queried again with it.
        this.tagIdsToFilterBy = tagIdsToFilterBy
        runAsyncQueryStatistics()
    }

    /**
     * Switch to graph view
     */
    override fun switchToGraphView() {

        // Hide list
        listViewButtonUnderline.visibility = View.GONE
        graphViewButtonUnderline?.isVisible = true
        statisticsLayout.visibility = View.GONE

        // Notify parent about graph/list switch
        parentGraphOrListStateOwner?.switchToGraphView()
    }

    /**
     * Switch to list view
     */
    override fun switchToListView() {
        // Show list
        listViewButtonUnderline.visibility = View.VISIBLE
        graphViewButtonUnderline?.isVisible = false
        statisticsLayout.visibility = View.VISIBLE


        // Notify parent about graph/list switch
        parentGraphOrListStateOwner?.switchToListView()
    }

    override fun loadListItems(items: List<InsightListItem>) {
        parentGraphOrListStateOwner?.loadListItems(items)
    }

    override fun loadGraphItems(
        items: List<InsightGraphItem>,
        filteringData: TimeSpanFilteringInput
    ) {
        parentGraphOrListStateOwner?.loadGraphItems(items, filteringData)
    }

    companion object {
        /**
         * Keys used to serialize the data of this fragment.
         */
        private const val ARGUMENT_RETAIN_INSTANCE = "RetainInstance"
        private const val ARGUMENT_SUBTYPE = "Subtype"

        /**
         * Keys used to serialize the data of this fragment.
         */
        private const val ARGUMENT_TYPE = "Type"

        /**
         * Keys used to serialize the data of this fragment.
         */
        private const val ARGUMENT_STATISTICS = "Statistics"

        /**
         * This log tag is used for logging errors and warnings with this class as a source.
         */
        private const val LOG_TAG = "IHRInsightsStatisticsFragment"

        /**
         * The default span range which preselected.
         */
        private const val DEFAULT_SPAN = R.id.checkable_span_week

        /**
         * The default check ins grouping mode.
         */
        @JvmStatic
        val defaultGroupingMode: CheckInsGroupingMode = ByDayGroupingMode()

        /**
         * The default span type.
         */
        @JvmStatic
        val defaultSpanType: SpanType = SpanType.WEEK

        /**
         * The delay in ms of the displaying progress bar. Used against flickering.
         */
        private const val SHOW_PROGRESS_DELAY: Long = 200

        /**
         * The view switcher page index with statistics.
         */
        private const val HEADER_PAGE_STATISTICS = 0

        /**
         * The view switcher page index with the progress bar.
         */
        private const val HEADER_PAGE_PROGRESS_BAR = 1

        /**
         * The empty statistic value string.
         */
        private val EMPTY_STAT: CharSequence = "\u22c5\u22c5\u22c5"

        /**
         * Default graph or list state type
         */
        private val DEFAULT_GRAPH_OR_LIST_STATE = GraphOrListStateType.GRAPH

        /**
         * Create new fragment object which contains all of the required data.
         *
         * @param retainInstance `true` if the fragment's instance needs to be retained. Otherwise `false`.
         * @param type           The type of the check ins. See [CheckIn.getType].
         * @param subtype        The subtype of the check ins. See [CheckIn.getSubtype].
         * @param statistics     The statistics to display, or `null` or empty for the default ones.
         * @return The fragment object.
         */
        @JvmStatic
        fun newInstance(
            retainInstance: Boolean,
            type: String,
            subtype: String?,
            statistics: List<InsightsStatistic?>?
        ): IHRInsightsStatisticsFragment {
            Asserts.assertNotNull("Type cannot be null!", type)
            val arguments = Bundle()
            arguments.putBoolean(ARGUMENT_RETAIN_INSTANCE, retainInstance)
            arguments.putString(ARGUMENT_TYPE, type)
            val fragment = IHRInsightsStatisticsFragment()
            if (subtype != null) {
                arguments.putString(ARGUMENT_SUBTYPE, subtype)
            }
            // An empty list is not stored, so onCreate falls back to the default statistics.
            if (statistics != null && !statistics.isEmpty()) {
                val parcelableList =
                    ArrayList<InsightsStatistic?>(statistics.size)
                parcelableList.addAll(statistics)
                arguments.putParcelableArrayList(
                    ARGUMENT_STATISTICS,
                    parcelableList
                )
            }
            fragment.arguments = arguments
            return fragment
        }
    }


    /**
     * The listener which is passed to the statistics queries.
     */
    private inner class OnStatisticsQueryResultsListenerImplementation
        : CheckInsSyncService.OnQueryResultsListener<Array<Number>> {
        override fun onQueryResults(results: Array<Number>?) {
            // Results are in, so a pending progress page must not appear afterwards.
            mainThreadHandler.removeCallbacks(showProgressBarRunnable)

            // Refresh the value text views of the statistics' views in order to display the new results.
            lastResults = results
            val disposable = getUser().subscribe(
                Consumer { userProfile: UserProfile? -> refreshResultsViews(userProfile) },
                logOnError
            )
            // The subscription is disposed when the fragment detaches, so a late profile cannot
            // refresh a detached fragment.
            disposeOnDetach(disposable)
        }
    }

    /**
     * The service connection used with the check ins sync service api.
     */
    private inner class ServiceConnectionImplementation : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            Log.d(this.LOG_TAG, "ServiceConnection.onServiceConnected(ComponentName, IBinder)")

            // Save the reference to the sync service instance. Then add as listener that gets called each time any part of the check ins database is updated.
            if (serviceConnection != null) {
                syncService = (binder as CheckInsSyncServiceBinder).getService()
                syncService?.addOnCheckInsChangeListener(onCheckInOnDatabaseChangeListener)

                // After the sync service has been connected, start loading data.
                runAsyncQueryStatistics()
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            Log.d(this.LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)")

            // From now on until it is reconnected we don't have a valid syncService.
            syncService = null
            // The service is bound again after a disconnect unless the fragment was already
            // destroyed.
            if (serviceConnection != null) {
                val context = AppContextProvider.getContext()
                val intent = Intent(context, CheckInsSyncService::class.java)
                context.bindService(
                    intent, serviceConnection!!,
                    Context.BIND_AUTO_CREATE or Context.BIND_ABOVE_CLIENT or Context.BIND_IMPORTANT
                )
            }
        }
    }

    /**
     * Wrapped statistic text view. This is not a mini view holder. The views are not recycled.
     */
    private class StatisticViewHolder(val valueTextView: TextView)
}
