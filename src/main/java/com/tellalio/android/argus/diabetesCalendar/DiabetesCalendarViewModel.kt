/*
 * Backs a diabetes calendar screen. Each reload fetches the user profile, then the user's
 * curriculum, then the calendar days around a date, and publishes the results as LiveData: today's
 * plan items, a per-week lessons book, a calendar refresh signal and a loading flag. User actions
 * are turned into one-shot navigation events on PublishSubjects for the screen to act on. Goal and
 * lesson completion are reported to CleverTap, with a persisted per-day map stopping the same
 * event from firing again. `init()` must run before any reload, because it sets the lateinit goals
 * service and event logger that the reload chain uses.
 */
package com.tellalio.android.argus.diabetesCalendar

import android.app.Activity
import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.tellalio.android.argus.api.model.ActivityDefinition
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.FoodSearchData
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper
import com.tellalio.android.argus.common.Loadable
import com.tellalio.android.argus.diabetesCalendar.adapter.DiabetesCalendarBaseItem
import com.tellalio.android.argus.diabetesCalendar.adapter.DiabetesCalendarItemsMapper
import com.tellalio.android.argus.diabetesCalendar.model.BaseDiabetesDataItem
import com.tellalio.android.argus.diabetesCalendar.model.CurriculumLessonModel
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesCalendarDay
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItem
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesDataItemType
import com.tellalio.android.argus.diabetesCalendar.model.DiabetesItemCategory
import com.tellalio.android.argus.diabetesCalendar.model.LesssonsBookDataItem
import com.tellalio.android.argus.diabetesCalendar.model.UserCurriculumModel
import com.tellalio.android.argus.diabetesCalendar.repository.GlucosePlanService
import com.tellalio.android.argus.diabetesCalendar.repository.GlucosePlanServiceImpl
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.goals.GoalsService
import com.tellalio.android.argus.googlefit.GoogleFitService
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl
import com.tellalio.android.argus.medicines.MedicineService
import com.tellalio.android.argus.profile.ProfileGoalsActivity
import com.tellalio.android.argus.tracking.steps.AsyncStepsUpdater
import com.tellalio.android.argus.tracking.steps.GoogleFitStepsSyncer
import com.tellalio.android.argus.tracking.steps.StepSpanData
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.tellalio.android.argus.utils.framework.DisposableViewModel
import com.tellalio.android.argus.utils.LOG_TAG
import com.tellalio.android.argus.utils.ioCompletable
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import java.util.Date
import java.util.SortedMap
import org.joda.time.DateTimeZone
import org.threeten.bp.LocalDate

/**
 * Open so that subclasses can override `createDiabetesGoalTypesRepository` and `onHeartRateClick`.
 * It implements `Loadable` by writing the same loading LiveData the reload chain uses.
 */
open class DiabetesCalendarViewModel(application: Application) : DisposableViewModel(application), Loadable  {

    companion object {
        /**
         * Key in the persisted daily map that records which day count the map belongs to. The
         * other entries only block repeat events while this key matches today.
         */
        private const val GLUCOSE_PLAN_SCHEDULE_DATE_KEY = "scheduleDate"
        val LOG_TAG : String = DiabetesCalendarViewModel::class.java.name
    }

    var initialized = false
    /**
     * Set once by `determinePremiumStatus()` during `init()`. It stays false until then and is not
     * updated on later profile changes.
     */
    var isPremium = false

    /**
     * Assigned in `init()`. Any reload before that throws `UninitializedPropertyAccessException`.
     */
    private lateinit var diabetesGoalsService: DiabetesGoalsService

    private val profileRepository : UserProfileRepository = UserProfileRepositoryImpl()

    /**
     * Each PublishSubject below is a one-shot navigation signal for the screen. PublishSubject
     * does not replay, so an event emitted while nothing is subscribed is lost.
     */
    val startMedicineGoalListActivityWithTimestamp : PublishSubject<Long> = PublishSubject.create()

    val startMedicineGoalListActivity : PublishSubject<Any> = PublishSubject.create()

    val startProfileGoalsActivityWithPage : PublishSubject<Int> = PublishSubject.create()

    val startProfileGoalsActivity : PublishSubject<Any> = PublishSubject.create()


    /**
     * Carries the page URL (or a lesson folder) together with the analytics parameters for the web
     * view that shows a lesson.
     */
    val startWebViewActivityForCurriculum : PublishSubject<Pair<String, CleverTapWebViewActivityParameter>> = PublishSubject.create<Pair<String, CleverTapWebViewActivityParameter>>()

    val startLoggingActivity: PublishSubject<Long> = PublishSubject.create()

    val startLoggingActivityForCarbs: PublishSubject<Long> = PublishSubject.create()

    val startMultiCheckinActivity : PublishSubject<String> = PublishSubject.create()

    val startAddFoodActivity: PublishSubject<CheckIn> = PublishSubject.create()

    /**
     * Days from the last successful `requestDays` response. It is read by `refreshTodayPlans` and
     * `shouldDisplayCompletionIndicatorFor`, and is empty until the first response arrives.
     */
    private var diabetesCalendarDays : List<DiabetesCalendarDay> = listOf()

    /**
     * One entry per curriculum week, rebuilt each time a curriculum is loaded.
     */
    val lessonsBookData = MutableLiveData<List<LesssonsBookDataItem>>()

    private lateinit var cleverTapEventsLogger: CleverTapEventsLogger

    val todayDiabetesPlans = MutableLiveData<List<DiabetesCalendarBaseItem>>()

    /**
     * Starts at the current time so that `refresh()` can dereference it with `!!` before the
     * screen picks a date.
     */
    val selectedDate : MutableLiveData<Date> = MutableLiveData<Date>().apply { value = Date() }

    /**
     * Set to true after every successful days response. The value itself carries no information;
     * observers only react to the update.
     */
    val refreshCalendarDays : MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    /**
     * Written by `loadCurriculum` on success. Click handlers check `isInitialized` before reading
     * it, because a click can arrive before the first load finishes.
     */
    private lateinit var curriculum: UserCurriculumModel

    private var service: GlucosePlanService = GlucosePlanServiceImpl()

    private val medicineService: MedicineService

    /**
     * Set to true when a reload starts and back to false on success or on any error along the
     * chain.
     */
    private var isLoading = MutableLiveData<Boolean>()

    private val googleFitStepsSyncer : GoogleFitStepsSyncer

    private val googleFitService: GoogleFitService

    private val goalsService: GoalsService

    private val itemsMapper : DiabetesCalendarItemsMapper

    /**
     * Returns the current instance, which `setLoading` can swap out.
     */
    fun isLoading(): MutableLiveData<Boolean> {
        return isLoading
    }

    /**
     * Replaces the LiveData instance. Later writes go to the new one, so observers of the old
     * instance stop receiving updates.
     */
    fun setLoading(isLoading: MutableLiveData<Boolean>) {
        this.isLoading = isLoading
    }

    /**
     * Builds the collaborators that need nothing from `init()`. The goals service and event logger
     * are created later, in `init()`.
     */
    init {
        googleFitService = GoogleFitServiceImpl()
        goalsService = GoalsService.Default()
        itemsMapper = DiabetesCalendarItemsMapper.Default(getApplication())
        googleFitStepsSyncer = GoogleFitStepsSyncer()
        medicineService = MedicineService.Default()
    }

    /**
     * The order matters. The goals service and logger must exist before `initialRefresh()` runs,
     * since the reload chain calls `requestDays` and may log lesson completion. Profile listening
     * starts before the first reload.
     */
    fun init(){
        diabetesGoalsService = DiabetesGoalsServiceImpl(createDiabetesGoalTypesRepository())
        cleverTapEventsLogger = CleverTapEventsLogger();
        determinePremiumStatus()
        listenForProfileChanges()
        initialRefresh()
    }

    private fun initialRefresh() {
        refresh()
    }

    /**
     * Pull-to-refresh entry point. Google Fit steps are synced only when that integration is
     * enabled; the calendar reload always runs.
     */
    fun onUserRefresh(activity: Activity) {
        if (googleFitService.isIntegrationEnabled()) {
            syncGoogleFitSteps(activity)
        }
        refresh()
    }

    /**
     * The loading flag is cleared when the steps update finishes or the subscription fails. The
     * success callback only logs whether a subscription was made. The disposable is tied to
     * detach.
     */
    private fun syncGoogleFitSteps(owner: Activity) {
        val disposable = googleFitStepsSyncer.subscribeIfNeededAndSync(
            owner,
            object : AsyncStepsUpdater.ActionListener {
                override fun onPostExecute(map: android.util.Pair<Int, SortedMap<Long, StepSpanData>>?) {
                    isLoading.value = false
                }
            }
        ).subscribe({ isSubscribed ->
            if (isSubscribed) {
                Log.d(LOG_TAG, "Subscribed to GoogleFit steps")
            } else {
                Log.d(LOG_TAG, "Did not subscribe to GoogleFit steps")
            }
        }, { error ->
            isLoading.value = false
            Log.e(error)
        })

        disposeOnDetach(disposable)
    }

    /**
     * Every profile emission reruns the curriculum and days load for the current selected date,
     * including today's plans. It observes on the main thread because LiveData `setValue` must be
     * called there.
     */
    private fun listenForProfileChanges() {
        val disposable = profileRepository.loggedUserProfileChanges()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { newProfile ->
                    isLoading.value = true
                    onProfileReceived(newProfile, selectedDate.value!!, true)
                },
                { error ->
                    Log.e(error)
                    isLoading.value = false
                }
            )

        disposeOnDetach(disposable)
    }

    /**
     * Reads the premium status once; nothing in this class updates it afterwards.
     */
    private fun determinePremiumStatus() {
        isPremium = PremiumStatus.isPremium(UserProfile.getPremiumStatus())
    }

    /**
     * Overridable factory so that subclasses can supply a different goal-types repository to
     * `DiabetesGoalsServiceImpl`.
     */
    protected open fun createDiabetesGoalTypesRepository(): DiabetesGoalTypesRepository.Default {
        return DiabetesGoalTypesRepository.Default()
    }

    /**
     * Wraps the curriculum request in a Single and stores the model in `curriculum` before
     * emitting, so later click handlers can use it. A missing profile id is sent as an empty
     * string. On failure it clears the loading flag and forwards the error.
     */
    private fun loadCurriculum(profile: UserProfile): Single<UserCurriculumModel> {
        return Single.create<UserCurriculumModel> { emitter ->
            service.getUserCurriculum(profile.id ?: "").subscribe({ model ->
                curriculum = model;
                emitter.onSuccess(model);
            }, { error ->
                Log.e(LOG_TAG, "{$error.message}")
                isLoading.value = false
                emitter.onError(error)
            })
        }
    }

    /**
     * Paired with `onStop`: subscribe to Google Fit steps on start and unsubscribe on stop.
     */
    fun onStart(activity: Activity) {
        syncGoogleFitSteps(activity)
    }

    fun onStop() {
        unsubscribeFromGoogleFit()
    }

    /**
     * Full reload for the selected date, including rebuilding today's plan list.
     */
    fun refresh() {
        refresh(selectedDate.value!!, true)
    }

    /**
     * Reloads the cached days around `date` but leaves today's plan list untouched, so browsing
     * the calendar does not replace the plans shown.
     */
    fun refreshDaysCache(date: Date) {
        refresh(date, false)
    }

    /**
     * First step of the chain: user profile, then curriculum, then days. `refreshToday` is passed
     * through unchanged to the final step.
     */
    private fun refresh(date: Date, refreshToday: Boolean) {
        isLoading.value = true

        val disposable = profileRepository.user.subscribe({ profile ->
            onProfileReceived(profile, date, refreshToday)
        }, { error ->
            Log.e(error)
            isLoading.value = false
        })

        disposeOnDetach(disposable)
    }

    private fun onProfileReceived(profile: UserProfile, date: Date, refreshToday: Boolean){
        // `lessonsBookData` is set as soon as the curriculum arrives, while the days request
        // started just above may still be pending.
        val disposable = loadCurriculum(profile).subscribe({ model ->
                refresh(date, refreshToday, model)
                val lessons = loadLesssonData(model)
                lessonsBookData.value = lessons
            }, { error ->
                Log.e(LOG_TAG, error)
                isLoading.value = false
        });

        disposeOnDetach(disposable)
    }

    /**
     * Builds a three-week window. If the week containing `date` starts at day W, the window runs
     * from W−7 to W+14, so moving within the current week never leaves it.
     */
    private fun refresh(date: Date, refreshToday: Boolean, curriculum: UserCurriculumModel) {
        val week = DateUtils.getStartOfTheWeek(date)
        val dateWeekBefore = DateUtils.weekBefore(week)
        val minDate = dateWeekBefore.time
        val dateTwoWeeksAfter = DateUtils.weekAfter(DateUtils.weekAfter(week))
        val maxDate = dateTwoWeeksAfter.time

        isLoading.value = true

        // Lesson completion is only reported for today; other dates skip it.
        if (DateUtils.isToday(date)) {
            logCompletedLessons(curriculum, date)
        }

        // On success it replaces the cache, signals the calendar, rebuilds today's plans when
        // asked, then clears loading. On error the previous cache is kept.
        val disposable = diabetesGoalsService.requestDays(date, minDate, maxDate, curriculum).subscribe({ response ->
            diabetesCalendarDays = response
            refreshCalendarDays()
            if (refreshToday) {
                refreshTodayPlans(date)
            }
            isLoading.value = false
        },{ error ->
            Log.e(LOG_TAG, error)
            isLoading.value = false
        })

        disposeOnDetach(disposable)
    }

    /**
     * The first filter keeps lessons scheduled on `date`'s day count that are not after today; the
     * second keeps the completed lessons of that day. The event fires only when the day has at
     * least one lesson and both counts match. For example, 2 scheduled and 2 completed logs the
     * event, 2 and 1 does not, and 0 lessons does not.
     */
    private fun logCompletedLessons(curriculum: UserCurriculumModel, date: Date) {
        val lessonForTheDate = curriculum.lessons.filter {
            isFromScheduledDay(it, date)
                    && it.scheduledDay <= CaloriesManager.countTimeStampInDays(Date().time, null)
        }
        val completedLessonForTheDate = curriculum.lessons.filter {
            isFromScheduledDay(it, date)
                    && it.isCompleted()
        }

        if ( (! lessonForTheDate.isEmpty())
                && lessonForTheDate.size == completedLessonForTheDate.size) {
            logAnalyticsForGoalCompletion(
                "Lessons",
                createCleverTapLessonParameter(lessonForTheDate.first())
            )
        }
    }

    /**
     * Lesson `scheduledDay` is compared in the same day-count units that
     * `CaloriesManager.countTimeStampInDays` produces.
     */
    private fun isFromScheduledDay(it: CurriculumLessonModel, date: Date): Boolean {
        return it.scheduledDay == CaloriesManager.countTimeStampInDays(date.time, null)
    }

    /**
     * Reads `curriculum` from the field, not from the lesson. On the path through
     * `logCompletedLessons`, `loadCurriculum` has already stored the same model there.
     */
    private fun createCleverTapLessonParameter(lesson: CurriculumLessonModel): HashMap<String, Any?> {
        return hashMapOf(
            "Week" to lesson.week,
            "Day" to lesson.day,
            "Lesson ID" to lesson.lessonId,
            "diabetes_type2-1" to curriculum.curriculumId
        )
    }

    /**
     * Uses the cached days. If `date` has no cached day, nothing is posted and the list keeps its
     * previous value. The `!!` throws if no "steps" activity definition exists. Whether a step
     * goal is set is passed to the mapper.
     */
    private fun refreshTodayPlans(date: Date) {
        val localDate = DateUtils.convertToThreeTenLocalDate(date)
        val calendarDay = with(DiabetesCalendarDay) { diabetesCalendarDays.getByDate(localDate) }
        val stepsActivity: ActivityDefinition =
            ActivityDefinitionsProvider.getInstance().getActivityForType("steps", null)!!
        val isStepGoalSet = goalsService.isGoalSet(stepsActivity)

        calendarDay?.let {
            val onGoingPlans = flattenForItems(it.categories)
            val items = itemsMapper.map(onGoingPlans, isStepGoalSet)
            todayDiabetesPlans.postValue(items)
            logTodayGoals(date, it)
        }
    }

    /**
     * Flattens the items of all categories, keeping category order and then item order.
     */
    private fun flattenForItems(data: List<DiabetesItemCategory>): List<DiabetesDataItem>{
        return data.flatMap { it.items }
    }

    /**
     * Only goal items whose progress is complete produce a completion event.
     */
    private fun showItemBeLogged(item: DiabetesDataItem): Boolean {
        return item.type === DiabetesDataItemType.GOAL && item.isProgressComplete
    }

    /**
     * The "Goal" parameter comes from the subtitle. When it contains a slash, the part after the
     * first slash is used: "3/5" gives "5", and "a/b/c" gives "b". A null subtitle sends no
     * parameters. The item title becomes the event key, and `logAnalyticsForGoalCompletion` only
     * acts on the titles it lists.
     */
    private fun logTodayGoals(date: Date, calendarDay: DiabetesCalendarDay) {
        if (DateUtils.isToday(date)) {
            for (category in calendarDay.categories) {
                for (item in category.items) {
                    if (showItemBeLogged(item)) {
                        var parameters: Map<String, Any?> = emptyMap()
                        val subTitle = item.subTitle
                        if (subTitle != null) {
                            parameters = if (subTitle.contains("/")) {
                                val parts: Array<String> = subTitle.split("/").toTypedArray()
                                hashMapOf("Goal" to parts[1])
                            } else {
                                hashMapOf("Goal" to subTitle)
                            }
                        }
                        logAnalyticsForGoalCompletion(item.title, parameters)
                    }
                }
            }
        }
    }

    private fun refreshCalendarDays() {
        this.refreshCalendarDays.value = true
    }

    /**
     * Returns false for any date outside the cached window, and for all dates before the first
     * days response.
     */
    fun shouldDisplayCompletionIndicatorFor(date: LocalDate): Boolean {
        val day: DiabetesCalendarDay? = with(DiabetesCalendarDay) { diabetesCalendarDays.getByDate(date) }
        return day != null && day.isCompleted
    }


    /**
     * For each distinct week in ascending order: lessons up to today's day count are listed as
     * available; `hasLocked` is true only when even the earliest lesson is after today; progress
     * is completed over total. For example, 4 lessons with 1 completed gives 0.25, not complete.
     * Each week in the set comes from at least one lesson, so the first-element access and the
     * division have a non-empty list.
     */
    private fun loadLesssonData(curriculum: UserCurriculumModel): MutableList<LesssonsBookDataItem> {
        val list = mutableListOf<LesssonsBookDataItem>()

        val lessons = curriculum.lessons;

        val weeks = lessons.map { it.week }.toSortedSet()

        for (week: Number in weeks) {
            val daysPassed = DateUtils.countTimestampInDaysFromTimestampInMilliseconds(
                Date().time, DateTimeZone
                    .getDefault()
            )
            val lessonFromWeekList: List<CurriculumLessonModel> = lessons
                .filter { it.week ==  week }.toList().sortedBy { it.scheduledDay }
            val lessonsFromWeek: MutableList<CurriculumLessonModel> = lessons
                .filter { it.week ==  week }.filter { it.scheduledDay <= daysPassed }.toMutableList()
            val completedLessonFromWeekList: List<CurriculumLessonModel> = lessons
                .filter { it.week ==  week }.filter { it.isCompleted() }.toList()
            val hasLocked: Boolean = (lessonFromWeekList[0].scheduledDay > daysPassed)
            val isCompleted: Boolean = completedLessonFromWeekList.size >= lessonFromWeekList.size
            val progress: Float = completedLessonFromWeekList.size.toFloat() / lessonFromWeekList.size;
            list.add(
                LesssonsBookDataItem(
                    ArrayList(lessonsFromWeek),
                    week as Int,
                    "Week $week",
                    progress,
                    isCompleted,
                    hasLocked
                )
            )
        }

       return list
    }

    fun registerFood(list: List<FoodSearchData>) {
    }

    /**
     * Loads the persisted map for today. A listed key fires its event only when the map's schedule
     * date, as a string, equals today's day count and the key is not yet present; the key is then
     * marked true. Null parameter values are dropped. After every call the schedule date is set to
     * today's count and the map is saved.
     */
    private fun logAnalyticsForGoalCompletion(
        key: String,
        params: Map<String, Any?>
    ) {
        val timestampWithoutTime = CaloriesManager.countTimeStampInDays(Date().time, null)
        val todayLoggedData: Map<String, Any> = service.getLoggedItemsForToday(
            AppContextProvider.getContext()
        )
        val eventParams: Map<String, Any> = params.filterValues { it != null }.mapValues { it.value!! }
        val todayLoggedDataWithUpdate: HashMap<String, Any> =
            HashMap(todayLoggedData)
        if (todayLoggedData.containsKey(GLUCOSE_PLAN_SCHEDULE_DATE_KEY) &&
            todayLoggedData[GLUCOSE_PLAN_SCHEDULE_DATE_KEY] == timestampWithoutTime.toString()) {
            when (key) {
                "Daily Steps" -> if (!todayLoggedData.containsKey(key)) {
                    cleverTapEventsLogger.logEvent("Step Goal Complete", eventParams)
                    todayLoggedDataWithUpdate[key] = true
                }
                "Meals Logged" -> if (!todayLoggedData.containsKey(key)) {
                    cleverTapEventsLogger.logEvent("Meal Goal Complete", eventParams)
                    todayLoggedDataWithUpdate[key] = true
                }
                "BG Logged" -> if (!todayLoggedData.containsKey(key)) {
                    cleverTapEventsLogger.logEvent("Glucose Goal Complete", eventParams)
                    todayLoggedDataWithUpdate[key] = true
                }
                "Resting Heart Rate" -> if (!todayLoggedData.containsKey(key)) {
                    cleverTapEventsLogger.logEvent("Heartrate Resting Goal Complete", eventParams)
                    todayLoggedDataWithUpdate[key] = true
                }
                "Blood Pressure" -> if (!todayLoggedData.containsKey(key)) {
                    cleverTapEventsLogger.logEvent("BloodPressure Goal Complete", eventParams)
                    todayLoggedDataWithUpdate[key] = true
                }
                "Lessons" -> if (!todayLoggedData.containsKey(key)) {
                    cleverTapEventsLogger.logEvent("Assigned Lessons Complete", eventParams)
                    todayLoggedDataWithUpdate[key] = true
                }
            }
        }
        todayLoggedDataWithUpdate[GLUCOSE_PLAN_SCHEDULE_DATE_KEY] = timestampWithoutTime
        service.saveLoggedItemsForToday(
            AppContextProvider.getContext(),
            todayLoggedDataWithUpdate
        )
    }

    /**
     * Forwards the day's timestamp to the medicine goal list screen.
     */
    fun onMedicineGoalClick(timestampWithoutTime: Long) {
        startMedicineGoalListActivityWithTimestamp.onNext(timestampWithoutTime)
    }

    /**
     * Ignored until a curriculum has loaded, and when no lesson matches the item id. The `!!`
     * throws on a null URL. When `nextLessonBtn` is true, it appends `next_lesson_button=true`
     * with `&`, so the URL is expected to already have a query string.
     */
    fun onLessonItemClick(it: BaseDiabetesDataItem, nextLessonBtn: Boolean) {
        if(!(::curriculum.isInitialized)) return;
        val lesson = curriculum.lessons.firstOrNull{ lesson -> lesson.lessonId == it.id}
        lesson?.let { model ->
            cleverTapEventsLogger.logLessonEvents(
                "Lesson Started",
                model.week,
                model.day,
                model.lessonId,
                curriculum.curriculumId
            )

            var url = it.url!!
            if(nextLessonBtn) url += "&next_lesson_button=$nextLessonBtn"

            startWebViewActivityForCurriculum.onNext(Pair(url, createCleverTapWebViewActivityParameter(model)));
        }
    }

    /**
     * Same four fields as `createCleverTapLessonParameter`, typed as non-null values for the web
     * view.
     */
    private fun createCleverTapWebViewActivityParameter(lesson: CurriculumLessonModel) : CleverTapWebViewActivityParameter{
        val map = hashMapOf<String, Any>(
            "Week" to lesson.week,
            "Day" to lesson.day,
            "Lesson ID" to lesson.lessonId,
            "diabetes_type2-1" to curriculum.curriculumId
        )

        val result = CleverTapWebViewActivityParameter(map)

        return result
    }

    override fun onCleared() {
        super.onCleared()

    }

    fun onSetupItemClick() {
        // The `Object()` payload only signals the event; it carries no data.
        startProfileGoalsActivity.onNext(Object())
    }

    fun onGlucoseGoalClick(timestamp: Long) {
        startLoggingActivity.onNext(timestamp)
    }

    fun onBloodPressureGoalClick() {
        // Asks for the multi check-in screen with the blood pressure type key.
        startMultiCheckinActivity.onNext("bloodpressure")
    }

    /**
     * No action here; subclasses may override it.
     */
    open fun onHeartRateClick() {
        //no op
    }

    fun onConsumedCaloriesGoalClick(timestamp: Long) {
        if ("CM" == "ihr") {
            // Binds the check-ins sync service. Once it is ready, it fetches the calories check-in
            // for `timestamp`, emits it only if non-null, and unbinds right after subscribing.
            val connectionHelper: CheckinsSyncServiceConnectionHelper =
                CheckinsSyncServiceConnectionHelper(AppContextProvider.getContext())
            connectionHelper.setOnServiceReadyListener(object :
                CheckinsSyncServiceConnectionHelper.OnServiceReadyListener {
                override fun onServiceReady(
                    localService: CheckInsSyncService?,
                    service: ICheckInsSyncService?
                ) {
                    val disposable = CheckinServiceHelper.getCaloriesCheckin(localService!!, timestamp).subscribe(
                        { checkIn ->
                            if (checkIn != null) {
                                startAddFoodActivity.onNext(checkIn)
                            }
                        },
                        logOnError
                    )
                    disposeOnDetach(disposable)
                    connectionHelper.unbindService()
                }
            })
            connectionHelper.bindService()
        } else {
            // Otherwise the timestamp goes to the carbs logging screen.
            startLoggingActivityForCarbs.onNext(timestamp)
        }
    }

    /**
     * Runs the goal-setup check through `ioSingle`. If setup is complete it opens the medicine
     * list; otherwise it opens profile goals on the medicine page.
     */
    fun onMyMedicationClick() {
        disposeOnDetach(
            ioSingle(goalsService.hasUserCompletedGoalsSetup())
                .subscribe(
                    { hasUserCompletedGoalsSetup ->
                        if(hasUserCompletedGoalsSetup) {
                            startMedicineGoalListActivity.onNext(Object())
                        } else {
                            startProfileGoalsActivityWithPage.onNext(ProfileGoalsActivity.MEDICINE_PAGE)
                        }
                    }, logOnError
                )
        )
    }

    /**
     * Opens the lesson's folder as the page. Unlike `onLessonItemClick`, it logs no "Lesson
     * Started" event.
     */
    fun onWeeklyLessonClick(lesson: CurriculumLessonModel) {
        if(! (::curriculum.isInitialized) ) return
        startWebViewActivityForCurriculum.onNext(Pair(lesson.folder, createCleverTapWebViewActivityParameter(lesson)))
    }

    /**
     * Both Google Fit toggles reuse the same subscribe and unsubscribe paths as `onStart` and
     * `onStop`.
     */
    fun googleFitEnabled(activity: Activity) {
        syncGoogleFitSteps(activity)
    }

    fun googleFitDisabled() {
        unsubscribeFromGoogleFit()
    }

    /**
     * The unsubscribe runs through `ioCompletable`. Completion is ignored and only errors are
     * logged.
     */
    private fun unsubscribeFromGoogleFit() {
        disposeOnDetach(
            ioCompletable(googleFitStepsSyncer.unsubscribe())
                .subscribe(
                    {
                        // Do nothing
                    },
                    logOnError
                )
        )
    }

    override fun setLoadingVisible(visible: Boolean) {
        isLoading.value = visible
    }
}
