/*
 * Shows a week-strip calendar above a list of diabetes plan items for the selected day, all driven
 * by a DiabetesCalendarViewModel. The view model comes from provideViewModel and is initialised in
 * onCreateView before onViewCreated wires the calendar, the list adapter, LiveData observers and
 * Rx streams that launch other screens. Picking a day writes the view model's selectedDate and
 * calls refresh, which feeds todayDiabetesPlans back into the adapter. Local broadcasts for
 * "checkin" (for the view's lifetime) and the Google Fit toggles (between onStart and onStop) also
 * trigger refreshes or Google Fit calls on the view model.
 */
package com.tellalio.android.argus.diabetesCalendar

import android.app.Activity
import com.tellalio.android.argus.api.model.FoodSearchData
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tellalio.android.argus.FullScreenWebViewActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.addmulticheckin.AddMultiCheckinActivity
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.DataWrapper
import com.tellalio.android.argus.calories.activity.AddFoodActivity
import com.tellalio.android.argus.databinding.FragmentDiabetesCalendarBinding
import com.tellalio.android.argus.diabetesCalendar.adapter.DiabetesCalendarAdapter
import com.tellalio.android.argus.diabetesCalendar.adapter.DiabetesCalendarBaseItem
import com.tellalio.android.argus.diabetesCalendar.model.BaseDiabetesDataItem
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemSubType
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemType
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.profile.ProfileActivity
import com.tellalio.android.argus.profile.ProfileGoalsActivity
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ToastUtils
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.utils.framework.DisposableFragment
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.v3logger.LoggingActivity
import com.tellalio.android.argus.v3logger.form.meds.goal.MedicineGoalListActivity
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener
import eu.davidea.flexibleadapter.FlexibleAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.Pair
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.TextStyle

open class DiabetesCalendarFragment : DisposableFragment() {

    companion object {
        /**
         * Tag for errors logged by the toolbar month timer.
         */
        private val LOG_TAG = DiabetesCalendarFragment::class.java.name
        fun newInstance(): DiabetesCalendarFragment {
            return DiabetesCalendarFragment()
        }
    }

    private lateinit var binding: FragmentDiabetesCalendarBinding
    /**
     * Open together with provideViewModel, so a subclass can supply a different view model; it is
     * assigned in onCreateView and read by every later callback.
     */
    protected open lateinit var viewModel: DiabetesCalendarViewModel
    private lateinit var adapter: DiabetesCalendarAdapter
    private val localBroadcastManager by lazy { LocalBroadcastManager.getInstance(requireContext()) }
    /**
     * Stays false until the first month-changed callback has been swallowed, so that one callback
     * shows no toast and triggers no cache refresh.
     */
    private var initialMonthChangedFired = false
    /**
     * Read from AZB once in initAdapter and passed along with every lesson click.
     */
    var nextLessonBtn = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding =
            DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_diabetes_calendar,
                container,
                false
            )
        // Must run before setupViewModel and before the receiver is registered, since both use
        // viewModel.
        viewModel = provideViewModel()
        setupViewModel(binding, viewModel)
        // Registered here and removed in onDestroyView, so check-in broadcasts are handled only
        // while the view exists.
        localBroadcastManager.registerReceiver(receiver, IntentFilter("checkin"))
        return binding.root
    }

    override fun onDestroyView() {
        localBroadcastManager.unregisterReceiver(receiver)
        super.onDestroyView()
    }

    private val receiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                val action = intent?.action
                if ("checkin" == action) {
                    // Refreshes only when a day is selected; with a null selectedDate the
                    // broadcast is ignored.
                    viewModel.selectedDate.value?.let {
                        viewModel.refresh()
                    }
                }
            }
        }

    protected open fun provideViewModel(): DiabetesCalendarViewModel {
        return ViewModelProviders.of(this).get(DiabetesCalendarViewModel::class.java)
    }

    private fun setupViewModel(binding: FragmentDiabetesCalendarBinding, viewModel: DiabetesCalendarViewModel) {
        binding.viewModel = viewModel
        viewModel.init()
    }

    override fun onResume() {
        super.onResume()
        // Guards against a resume before onViewCreated has built the adapter; the view model is
        // refreshed only when both the adapter and the view model exist.
        if (::adapter.isInitialized) {
            adapter.notifyDataSetChanged()
            if (::viewModel.isInitialized) {
                viewModel.refresh()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCalendar()
        initAdapter()

        // A new layout manager is set on every view creation, but the adapter is attached only if
        // the RecyclerView has none yet.
        requireView().findViewById<RecyclerView>(R.id.diabetesPlans).layoutManager =
            LinearLayoutManager(activity).apply {
                orientation = LinearLayoutManager.VERTICAL
            }

        if (requireView().findViewById<RecyclerView>(R.id.diabetesPlans).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.diabetesPlans).adapter = adapter
        }

        // Removing the item animator means the full notifyDataSetChanged calls below redraw rows
        // without change animations.
        requireView().findViewById<RecyclerView>(R.id.diabetesPlans).itemAnimator = null

        // Each new plan list replaces the adapter's data wholesale and redraws every row.
        viewModel.todayDiabetesPlans.observe(viewLifecycleOwner, Observer { plans ->
            adapter.loadData(plans)
            adapter.notifyDataSetChanged()
        })

        // Forces the calendar to re-run shouldDecorate for visible days, so completion indicators
        // follow the view model's data.
        viewModel.refreshCalendarDays.observe(viewLifecycleOwner, Observer { shouldRefresh ->
            if (shouldRefresh) {
                requireView().findViewById<MaterialCalendarView>(R.id.dayOfWeekCalendarView).invalidateDecorators()
            }
        })

        viewModel.isLoading().observe(viewLifecycleOwner, Observer {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshView).isRefreshing = it
        })

        // Each navigation stream below is handed to disposeOnDetach, and errors go to logOnError
        // instead of ending the subscription with an exception.
        viewModel.startMedicineGoalListActivityWithTimestamp
            .subscribe(Consumer<Long> {
                MedicineGoalListActivity.start(requireContext(), it)
            }, logOnError).disposeOnDetach()

        // Builds the curriculum page address from the emitted id and passes the parameter's map to
        // the full-screen web view, using request code 1001.
        viewModel.startWebViewActivityForCurriculum.subscribe(Consumer<Pair<String, CleverTapWebViewActivityParameter>> { (id, web) ->
            FullScreenWebViewActivity.start(
                requireActivity(), 1001, Uri.parse("https://curriculums.example/?id=$id"), false, true, R.drawable.header_background, web.map
            )
        }, logOnError).disposeOnDetach()

        viewModel.startLoggingActivity
            .subscribe(Consumer<Long> {
                LoggingActivity.start(requireActivity(), it)
            }, logOnError).disposeOnDetach()

        viewModel.startProfileGoalsActivity
            .subscribe(Consumer {
                ProfileGoalsActivity.start(requireActivity())
            }, logOnError)
            .disposeOnDetach()

        viewModel.startProfileGoalsActivityWithPage
            .subscribe(Consumer<Int> {
                ProfileGoalsActivity.start(requireActivity(), it)
            }, logOnError)
            .disposeOnDetach()

        viewModel.startMultiCheckinActivity
            .subscribe(Consumer<String> {
                AddMultiCheckinActivity.start(requireActivity(), it)
            }, logOnError)
            .disposeOnDetach()

        // Passes the fragment itself rather than the activity, unlike the other launches here.
        viewModel.startAddFoodActivity.subscribe(Consumer<CheckIn> {
            AddFoodActivity.start(this, it)
        }, logOnError).disposeOnDetach()

        viewModel.startLoggingActivityForCarbs
            .subscribe(Consumer<Long> {
                LoggingActivity.startForCarbs(requireActivity(), it)
            }, logOnError).disposeOnDetach()

        // The profile icon is a font glyph looked up by the key "tag-friends"; a click opens
        // ProfileActivity only while an activity is attached.
        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_profile_icon).text =
            ArgusIconMap.getInstance().get("tag-friends")

        requireView().findViewById<CenteredCustomFontView>(R.id.toolbar_profile_icon)
            .setOnClickListener {
                activity?.let { ProfileActivity.start(it) }
            }

    }

    private fun initAdapter() {
        adapter = DiabetesCalendarAdapter().apply {
            // Rows whose wrapped item is null are ignored; returning false keeps the adapter from
            // activating the clicked row.
            addListener(FlexibleAdapter.OnItemClickListener { view, position ->
                val item = adapter.getItem(position) as DiabetesCalendarBaseItem?
                item?.item?.let(::onItemClick)
                false
            })
        }

        nextLessonBtn = AZB.getNextLessonBtn()

        // A pull-to-refresh gesture hands the activity to onUserRefresh; the spinner itself is
        // driven by the isLoading observer.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshView)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    viewModel.onUserRefresh(requireActivity())
                }
            })
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the registration in onStart, so Google Fit toggles are handled only while the
        // fragment is started.
        localBroadcastManager.unregisterReceiver(googleFitReceiver)
        viewModel.onStop()
    }

    override fun onStart() {
        super.onStart()
        // The same receiver is registered twice, once per action, and is removed with a single
        // unregister call.
        localBroadcastManager.registerReceiver(
            googleFitReceiver,
            IntentFilter("GOOGLE_FIT_DISABLED")
        )
        localBroadcastManager.registerReceiver(
            googleFitReceiver,
            IntentFilter("GOOGLE_FIT_ENABLED")
        )
        viewModel.onStart(requireActivity())
    }

    private val googleFitReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if ("GOOGLE_FIT_ENABLED" == intent?.action) {
                // Enabling needs an attached activity and is skipped without one; disabling needs
                // none.
                activity?.let { viewModel.googleFitEnabled(it) }
            } else if ("GOOGLE_FIT_DISABLED" == intent?.action) {
                viewModel.googleFitDisabled()
            }

        }

    }

    private fun onItemClick(it: BaseDiabetesDataItem) {
        // Dispatches a tapped row by type; types not listed do nothing.
        when (it.type) {
            DiabetesDataItemType.LESSON -> {
                viewModel.onLessonItemClick(it, nextLessonBtn)
            }

            DiabetesDataItemType.GOAL -> {
                val timestamp = it.timestamp!!
                // Goals dated today use the current time, for example the moment of the tap, while
                // other days use getTimestampWithoutTime; the !! requires a timestamp on every
                // goal item.
                val calendarTimestamp: Long = when {
                    DateUtils.isToday(timestamp) -> Date().time
                    else -> it.getTimestampWithoutTime()
                }!!

                when (it.subType) {
                    DiabetesDataItemSubType.GLUCOSE -> viewModel.onGlucoseGoalClick(
                        calendarTimestamp
                    )

                    DiabetesDataItemSubType.MEDICINE -> viewModel.onMedicineGoalClick(
                        calendarTimestamp
                    )

                    // Blood pressure and heart rate goals take no timestamp, and any other goal
                    // subtype is ignored.
                    DiabetesDataItemSubType.BLOOD_PRESSURE -> viewModel.onBloodPressureGoalClick()

                    DiabetesDataItemSubType.CONSUMED_CALORIES -> viewModel.onConsumedCaloriesGoalClick(
                        calendarTimestamp
                    )

                    DiabetesDataItemSubType.HEART_RATE -> viewModel.onHeartRateClick()

                    else -> {

                    }
                }
            }

            DiabetesDataItemType.SETUP -> {
                viewModel.onSetupItemClick()
            }

            DiabetesDataItemType.DETAILS -> {
                // Only medicine details react, and they always use getTimestampWithoutTime, even
                // for today, unlike the goal branch.
                if (it.subType == DiabetesDataItemSubType.MEDICINE) {
                    viewModel.onMedicineGoalClick(it.getTimestampWithoutTime()!!)
                }
            }

            else -> return
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with request code 1011 is handled; the "data" extra is read as a
        // DataWrapper and its list is registered as food.
        if (resultCode == Activity.RESULT_OK && requestCode == 1011) {
            val foodSearchData = (data?.getSerializableExtra("data") as DataWrapper<FoodSearchData>).list
            viewModel.registerFood(foodSearchData)
        }
    }

    private fun setupCalendar() {
        requireView().findViewById<MaterialCalendarView>(R.id.dayOfWeekCalendarView)
            .setTopbarVisible(false)
        val preSelectedDate = Calendar.getInstance().apply {
            // The !! requires selectedDate to hold a value when onViewCreated runs, after init()
            // was called in onCreateView.
            time = viewModel.selectedDate.value!!
        }
        val selectedDate = CalendarDay.from(preSelectedDate)

        // Both the visible page and the selection start on the view model's date, so the strip
        // opens on the stored day rather than on today.
        requireView().findViewById<MaterialCalendarView>(R.id.dayOfWeekCalendarView)
            .currentDate = selectedDate
        requireView().findViewById<MaterialCalendarView>(R.id.dayOfWeekCalendarView)
            .selectedDate = selectedDate



        requireView().findViewById<MaterialCalendarView>(R.id.dayOfWeekCalendarView)
            .addDecorator(object : DayViewDecorator {
                override fun shouldDecorate(day: CalendarDay): Boolean {
                    // The calendar's month is zero-based while LocalDate's is 1 to 12, so a
                    // CalendarDay with month 0 becomes LocalDate month 1.
                    return viewModel.shouldDisplayCompletionIndicatorFor(LocalDate.of(day.year, day.month + 1, day.day))
                }

                override fun decorate(view: DayViewFacade?) {
                    val completionIndicatorDrawable = ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.diabetes_calendar_completion_indicator_insetted
                    )!!
                    // Every decorated day gets the same inset completion-indicator drawable as its
                    // background.
                    view?.setBackgroundDrawable(completionIndicatorDrawable)
                }

            })

        requireView().findViewById<MaterialCalendarView>(R.id.dayOfWeekCalendarView)
            .setOnDateChangedListener(object : OnDateSelectedListener {
                override fun onDateSelected(
                    widget: MaterialCalendarView,
                    date: CalendarDay,
                    selected: Boolean
                ) {
                    // CalendarDay.getDate() is midnight local time of the chosen day.
                    viewModel.selectedDate.value = date.date
                    // Refresh reloads the plans for the newly stored date.
                    viewModel.refresh()
                }
            })

        requireView().findViewById<MaterialCalendarView>(R.id.dayOfWeekCalendarView)
            .setOnMonthChangedListener(object : OnMonthChangedListener {
                override fun onMonthChanged(
                    view: MaterialCalendarView,
                    day: CalendarDay
                ) {
                    // The first callback after the listener is attached is consumed here and has
                    // no other effect.
                    if (!initialMonthChangedFired) {
                        initialMonthChangedFired = true
                        return
                    }

                    // Built from the first day handed in by the callback; the toast shows month
                    // and year, the toolbar only the month name.
                    val month = LocalDate.of(day.year, day.month + 1, day.day)

                    ToastUtils.makeInfoToast(
                        activity,
                        DateTimeFormatter.ofPattern("MMMM yyyy").format(month),
                        Toast.LENGTH_SHORT
                    )

                    fadeInFadeOutMonthName(month)

                    // Updates the view model's day cache for the newly shown range, whose results
                    // reach the decorators through refreshCalendarDays.
                    viewModel.refreshDaysCache(DateUtils.convertToDate(month))
                }
            })

        // Weekly mode with today as the maximum date keeps future days from being selected.
        requireView().findViewById<MaterialCalendarView>(R.id.dayOfWeekCalendarView).state()
            .edit()
            .setCalendarDisplayMode(CalendarMode.WEEKS)
            .setMaximumDate(CalendarDay.today())
            .commit()
    }

    /**
     * Counts pending fades: each show adds one and each timer end removes one, so the label hides
     * only when the last fade ends.
     */
    private var toolbarMonthVisibilityLock = 0
    private fun fadeInFadeOutMonthName(month: LocalDate) {
        val monthName = month.month.getDisplayName(TextStyle.FULL, Locale.getDefault())
        requireView().findViewById<XMLTypefaceTextView>(R.id.toolbarMonthName)
            .text = monthName
        showToolbarMonth()

        // Example: months changed at 0 s and 1 s raise the count to 2; at 2 s it drops to 1 and
        // the label stays; at 3 s it reaches 0 and the label hides.
        Observable
            .timer(2, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideToolbarMonth()
            }, {
                Log.e(LOG_TAG, it)
                // An error also decrements the count, so a failed timer cannot leave the label
                // shown.
                hideToolbarMonth()
            }).disposeOnDetach()
    }

    private fun hideToolbarMonth() {
        toolbarMonthVisibilityLock--
        if (toolbarMonthVisibilityLock <= 0) {
            requireView().findViewById<XMLTypefaceTextView>(R.id.toolbarMonthName)
                .visibility = View.GONE
        }
    }

    private fun showToolbarMonth() {
        requireView().findViewById<XMLTypefaceTextView>(R.id.toolbarMonthName)
            .visibility = View.VISIBLE
        toolbarMonthVisibilityLock++
    }

}
