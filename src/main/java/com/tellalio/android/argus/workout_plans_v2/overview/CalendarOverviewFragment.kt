/*
 * Shows a workout plan schedule as a calendar plus a day-by-day list, with a completion progress
 * bar above them. When the view is created, the calendar, list, view model observers and buttons
 * are set up, and the calendar starts collapsed to a week. Each resume loads the user profile: a
 * profile without a schedule id opens onboarding, otherwise the id goes to the view model. Every
 * schedule the model publishes maps a day number to that day's check-ins and workouts; it is kept
 * in mapValue, rebuilt into list rows and split into completed and scheduled calendar markers.
 */
package com.tellalio.android.argus.workout_plans_v2.overview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.calories.common.BaseFragment
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.CalendarItem
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.CheckinItem
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.DateItem
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.SchedulePlanWorkoutsAdapter
import com.tellalio.android.argus.workout_plans_v2.overview.adapter.WorkoutItem
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutDayJson
import com.tellalio.android.argus.workoutplans.onboardings.WorkoutPlansOnboarding
import com.tellalio.android.argus.workoutplans.onboardings.WorkoutPlansOnboardingFragmentManager
import com.facebook.appevents.AppEventsLogger
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener
import com.prolificinteractive.materialcalendarview.format.ArrayWeekDayFormatter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedHashMap
import org.joda.time.DateTimeZone
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.format.DateTimeFormatter

class CalendarOverviewFragment : BaseFragment() {

    /**
     * Set on each resume from the loaded user; while null, plan durations fall back to 60.
     */
    private var profile: UserProfile? = null
    private lateinit var mCalendarModel: CalendarOverviewViewModel
    private lateinit var adapter: SchedulePlanWorkoutsAdapter
    /**
     * Refreshed from the stored premium status on every resume.
     */
    var isPremium = false
    private var mEventsLogger: AppEventsLogger? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.fragment_workout_plan_v2_overview,
        container, false
    )
    /**
     * Latest schedule from the view model, keyed by day number, kept so a tapped calendar day can
     * be matched against it.
     */
    var mapValue: Map<Int, List<Any>> = LinkedHashMap()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The calendar and list are set up before the view model observers, because the observers
        // write into the adapter and the calendar.
        mEventsLogger = AppEventsLogger.newLogger(activity)

        initOverviewCalendarView()
        initOverviewList()
        initViewModel()
        initExpandIcon()
        initSettingsButton()

        this.collapseCalendar()
    }

    private fun initSettingsButton() {
        requireView().findViewById<CenteredCustomFontView>(R.id.setting_btn).setOnClickListener {
            // Opens the settings screen; the !! assumes the fragment is attached when the button
            // is tapped.
            CalendarSettingActivity.start(activity!!, 0)
        }
    }

    private fun initViewModel() {
        // The model is scoped to this fragment, so the same instance is returned after a
        // configuration change.
        mCalendarModel = ViewModelProviders.of(this).get(CalendarOverviewViewModel::class.java)
        mCalendarModel.getUserScheduleLiveData().observe(this, Observer {
            // Stored before the rows and markers are rebuilt, so a later day tap filters the
            // newest data.
            mapValue = it
           run { this.replaceAdapterItems(it) }
            this.loadCalendarWithDates(it.keys.toList(), it)
        })
        mCalendarModel.completedPercentage.observe(this, Observer {
            // The model's fraction becomes a whole percent by truncation: 0.456 gives 45, and a
            // null value gives 0.
            val progress: Int = ((it ?: 0.0f) * 100).toInt()
            requireView().findViewById<XMLTypefaceTextView>(R.id.progressPercentage).text = progress.toString() + "%"
            requireView().findViewById<ProgressBar>(R.id.progressBar).progress = progress
        })
    }

    private fun initExpandIcon() {
        requireView().findViewById<ImageButton>(R.id.expandIcon).setOnClickListener {
            // Week mode means collapsed, so a tap expands to month mode and shows progress;
            // otherwise it collapses.
            // material-calendarview 1.4.3 does not expose its mode: the progress views are hidden exactly
            // while the calendar is collapsed to weeks.
            if (requireView().findViewById<ProgressBar>(R.id.progressBar).visibility != View.VISIBLE) {
                // Shown again before the fade-in, because a collapse leaves these views gone with
                // their alpha at 0.
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                requireView().findViewById<XMLTypefaceTextView>(R.id.progressPercentage).visibility = View.VISIBLE
                // A rotation of 0 marks the expanded state; a collapse turns the icon to 180.
                it.animate().setStartDelay(0).rotation(0.0f).start()
                requireView().findViewById<XMLTypefaceTextView>(R.id.progressPercentage).animate().setStartDelay(0).alpha(1f).start()
                requireView().findViewById<ProgressBar>(R.id.progressBar).animate().setStartDelay(0).alpha(1f).start()
                requireView().findViewById<MaterialCalendarView>(R.id.overivew__calendar_view).state().edit()
                        .setCalendarDisplayMode(CalendarMode.MONTHS)
                        .commit()
            } else {
                // A tap while expanded turns the icon back to 180 and collapses to a single week.
                it.animate().setStartDelay(0).rotation(180f).start()
                this.collapseCalendar()

            }
        }
    }

    private fun initOverviewList() {
        // Each row click is passed to launchDetailActivity with that row's workout.
        adapter = SchedulePlanWorkoutsAdapter(::launchDetailActivity)


        requireView().findViewById<RecyclerView>(R.id.overviewList).layoutManager = LinearLayoutManager(activity).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        requireView().findViewById<RecyclerView>(R.id.overviewList).adapter = adapter
        // disable animation on item update
        requireView().findViewById<RecyclerView>(R.id.overviewList).itemAnimator = null
    }

    private fun initOverviewCalendarView() {
        requireView().findViewById<MaterialCalendarView>(R.id.overivew__calendar_view).setTopbarVisible(false)
        // The tile width comes from the screen width less a fixed padding, split into seven
        // columns: a 380 dp screen gives (380 - 20) / 7 = 51 dp, since the division is on whole
        // numbers.
        val fullWeekWidthDp =
            activity?.resources?.configuration!!.screenWidthDp - HORIZONTAL_CALENDAR_PADDING
        requireView().findViewById<MaterialCalendarView>(R.id.overivew__calendar_view).apply {
            setTileWidthDp(fullWeekWidthDp / DAYS_IN_WEEK)
            setOnDateChangedListener(OnDateSelectedListener { widget, date, selected -> })
            // Keeps the month header in step when the calendar pages to another month.
            setOnMonthChangedListener(OnMonthChangedListener { widget, date ->
                requireView().findViewById<XMLTypefaceTextView>(R.id.dateMonth).text =
                    java.text.SimpleDateFormat("MMMM yyyy", java.util.Locale.getDefault()).format(date.date)})
            // material-calendarview 1.4.3 has no long click: a tap on a day selects it.
            setOnDateChangedListener(OnDateSelectedListener { widget, date, selected ->
                val timeStampLong: java.util.Date = date.date
                // The tapped date becomes a day number, the same key the schedule map uses.
                val selectedDate =
                    DateUtils.countTimestampInDaysFromTimestampInMilliseconds(
                        timeStampLong.time,
                        DateTimeZone.getDefault()
                    )
                // Holds at most one entry, the tapped day, so the list can be rebuilt for that day
                // alone.
                val mapOfSelectedDate = mutableMapOf<Int, List<Any>>()
                mapValue.forEach {
                    // Only a day that has schedule entries reacts; tapping any other day leaves
                    // the list and the calendar as they are.
                    if (selectedDate.toInt() == it.key) {
                        mapOfSelectedDate.clear()
                        mapOfSelectedDate.put(it.key, it.value)
                        // Selecting a day also collapses the calendar and moves it to the chosen
                        // date.
                        collapseCalendar()
                        requireView().findViewById<MaterialCalendarView>(R.id.overivew__calendar_view)
                            .setCurrentDate(date, true)
                        run { this@CalendarOverviewFragment.replaceAdapterItems(mapOfSelectedDate) }

                    }
                }

            })
        }


        // Fills the header with the current month before any month change is reported.
        requireView().findViewById<XMLTypefaceTextView>(R.id.dateMonth).text =
            java.text.SimpleDateFormat("MMMM yyyy", java.util.Locale.getDefault()).format(CalendarDay.today().date)

        requireView().findViewById<MaterialCalendarView>(R.id.overivew__calendar_view).setWeekDayFormatter(
            ArrayWeekDayFormatter(resources.getTextArray(R.array.custom_weekdays))
        )
    }

    /**
     * Hides the progress views at once and fades their alpha to 0 after a 300 ms delay, then
     * switches the calendar to week mode; the expand branch depends on this hidden state to tell
     * the modes apart.
     */
    private fun collapseCalendar() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        requireView().findViewById<XMLTypefaceTextView>(R.id.progressPercentage).visibility =
            View.GONE
        requireView().findViewById<XMLTypefaceTextView>(R.id.progressPercentage).animate()
            .setStartDelay(
                PROGRESS_ANIMATION_DELAY
            ).alpha(PROGRESS_ANIMATION_ALPHA).start()
        requireView().findViewById<ProgressBar>(R.id.progressBar).animate().setStartDelay(
            PROGRESS_ANIMATION_DELAY
        ).alpha(
            PROGRESS_ANIMATION_ALPHA
        ).start()
        requireView().findViewById<MaterialCalendarView>(R.id.overivew__calendar_view).state()
            .edit()
            .setCalendarDisplayMode(CalendarMode.WEEKS)
            .commit()
    }

    /**
     * Flattens the map into rows: a date header for each day, then one row for each check-in or
     * workout, in the map's order; other value types are skipped.
     */
    private fun replaceAdapterItems(dataPerDay: Map<Int, List<Any>>?) {
        val dateItems = mutableListOf<CalendarItem>()
        // Index of the last check-in row added; stays 0 when there are none.
        var checkinPosition = 0

        dataPerDay?.forEach { (daysKey, data) ->
            DateItem().run {
                // The day number is turned back into a timestamp at the start of that day before
                // it is formatted for the header.
                val date = DateUtils.resetTimeInDate(
                    DateUtils.countTimestampInMillisecondsFromTimestampInDays(daysKey)
                )
                // Produces headers such as "Mon Jan 5" in the default locale.
                text = SimpleDateFormat("EE MMM d").format(date)
                dateItems.add(this)
            }

            data.forEach {
                when (it) {
                    is CheckIn -> {
                        dateItems.add(
                            CheckinItem().apply {
                                checkin = it
                            }
                        )
                        checkinPosition = dateItems.size - 1
                    }
                    is WorkoutDayJson -> {
                        dateItems.add(
                            WorkoutItem(it.id).apply {
                                workout = it
                                // With no profile or no plan duration, 60 is used, so the duration
                                // becomes 60 / 60 = 1.
                                duration = (profile?.planDuration ?: 60) /60
                                completed = it.completed
                            }
                        )
                    }
                }
            }
        }
        // Read before the new rows load, so the scroll below happens only when the list is filled
        // for the first time.
        val wasEmpty = adapter.items.isEmpty()
        adapter.loadData(dateItems)
        adapter.notifyDataSetChanged()
        // Scrolls to the row after the last check-in: a check-in at index 5 in a list of 10 rows
        // gives position 6; with no check-in the target is position 1, and nothing scrolls if the
        // list is too short.
        if (wasEmpty && dateItems.size > ++checkinPosition) {
            requireView().findViewById<RecyclerView>(R.id.overviewList)
                .smoothScrollToPosition(checkinPosition)
        }

    }

    /**
     * Splits the given days into completed and scheduled ones and loads the calendar decorators.
     */
    public fun loadCalendarWithDates(dayTimestamps: List<Int>, workouts: Map<Int, List<Any>>) {
        val calendarDatesCompleted = mutableListOf<CalendarDay>()
        val calendarDatesScheduled = mutableListOf<CalendarDay>()

        // split date in days for decorators
        for (dayTimestamp in dayTimestamps) {
            // The calendar instance uses the default time zone, set to the start timestamp of the
            // given day number.
            val day = Calendar.getInstance().run {
                timeInMillis =
                    DateUtils.countTimestampInMillisecondsFromTimestampInDays(dayTimestamp)
                CalendarDay.from(this)
            }

            // A day counts as completed only when its first workout is completed; days with only
            // check-ins, or missing from the map, are marked as scheduled.
            val completed =
                workouts[dayTimestamp]?.filterIsInstance<WorkoutDayJson>()?.firstOrNull()?.completed
                    ?: false

            if (completed) {
                calendarDatesCompleted.add(day)
            } else {
                calendarDatesScheduled.add(day)
            }
        }

        replaceCalendarOverviewDecorators(calendarDatesCompleted, calendarDatesScheduled)
    }


    /**
     * Replaces the event decorators of the calendar overview. Creates custom decorators for
     * completed and scheduled dates and marks today.
     * @param calendarDatesCompleted  A list of completed dates that should be marked on the calendar.
     * @param calendarDatesScheduled A list of scheduled dates that should be marked on the calendar.
     */
    private fun replaceCalendarOverviewDecorators(
        calendarDatesCompleted: MutableList<CalendarDay>,
        calendarDatesScheduled: MutableList<CalendarDay>
    ) {
        // Existing decorators are removed first, so repeated schedule updates do not stack markers
        // on the calendar.
        requireView().findViewById<MaterialCalendarView>(R.id.overivew__calendar_view).removeDecorators()
        requireView().findViewById<MaterialCalendarView>(R.id.overivew__calendar_view).addDecorators(
            TodayDecorator(),
            CompletedEventDecorator(
                R.color.white,
                requireContext().getDrawable(R.drawable.calendar_selection_circle),
                calendarDatesCompleted
            ),
            SelectedEventDecorator(R.color.fb_plan_workout_text_color, calendarDatesScheduled)
        )
    }

    override fun onResume() {
        super.onResume()
        // Read on every resume, so a change in premium status made on another screen is picked up.
        isPremium = PremiumStatus.isPremium(UserProfile.getPremiumStatus())
        TestProfileRepositoryImpl.getUser()
            .subscribe({
                profile = it
                // Greets the user by trimmed name, or with a plain greeting when the name is null
                // or empty.
                if (!it.name.isNullOrEmpty()) {
                    requireView().findViewById<XMLTypefaceTextView>(R.id.userName).text =
                        "Hello " + it.name.toString().trim() + ","
                } else {
                    requireView().findViewById<XMLTypefaceTextView>(R.id.userName).text = "Hello!"
                }

                // Without a schedule id, onboarding starts only if the host activity is the
                // onboarding manager; otherwise nothing happens.
                if (it.workoutPlanScheduleId.isNullOrEmpty())
                    (activity as? WorkoutPlansOnboardingFragmentManager)?.let {
                        WorkoutPlansOnboarding.startonActivity(it)
                    }
                else
                    mCalendarModel.init(it.workoutPlanScheduleId ?: "")
            }, logOnError).disposeOnDetach()

    }

    /**
     * Puts the plan duration on the workout as text before opening it, with "60" when there is no
     * profile or duration, and starts the detail screen for a result with request code 0.
     */
    fun launchDetailActivity(workout: WorkoutDayJson) {
        workout.apply {
            workoutDuration = (profile?.planDuration?:60).toString()
        }
        CalendarWorkoutDetailActivity.startForResult(this, workout, 0)
    }

    companion object {

        @JvmField
        val TAG: String = CalendarOverviewFragment::class.java.name
        /**
         * Used to split the available width into one tile per weekday.
         */
        private const val DAYS_IN_WEEK = 7
        /**
         * Width in dp taken off the screen width before the tiles are sized.
         */
        private const val HORIZONTAL_CALENDAR_PADDING = 20
        /**
         * Delay in milliseconds before the progress views fade out on collapse.
         */
        private const val PROGRESS_ANIMATION_DELAY = 300L
        /**
         * Alpha the progress views fade to on collapse; expanding animates them back to 1.
         */
        private const val PROGRESS_ANIMATION_ALPHA = 0f

    }
}
