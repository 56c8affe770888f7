/*
 * Drives a screen that lists the exercises of one workout check-in and builds insight sentences
 * comparing it with earlier workouts. The view must call onViewReady first: it creates the
 * disposable container, starts the profile fetch and registers for premium updates, and detachView
 * later disposes that container. Exercises come from two paths. refreshData reads them inline from
 * the check-in's "exercises" property, or, for legacy check-ins, binds the sync service so that
 * onSuccess receives a parsed fragment. Both paths reach the view's adapter only once a user
 * profile is present. Separately, getAllCheckins queries workout check-ins through its own service
 * connection, and heightAndTextForWorkoutPremiumUser turns a list of check-ins into the comparison
 * and weekly-day sentences.
 */
package com.tellalio.android.argus.check_ins.details.sections.fragments.workouts

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Typeface
import android.os.IBinder
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan

import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.ICheckIn
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.check_ins.CheckInsCursor
import com.tellalio.android.argus.check_ins.CheckInsFragmentsLoader
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService
import com.tellalio.android.argus.dataSource.ExercisesDataSource
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.fitnessbuddy.exercise_details.ExerciseDetailsActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify.CustomExerciseActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapperImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.model.ExerciseListModel
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.ObjectMapperProvider
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.datetime.DateUtils
import com.fasterxml.jackson.core.type.TypeReference

import io.reactivex.disposables.CompositeDisposable

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import org.joda.time.DateTime

/**
 * Acts as the screen's presenter and also as listener for the user profile and for premium status
 * changes. It registers itself with both of those sources.
 */
class WorkoutExerciseListPresenter : WorkoutExerciseListContract.Presenter, UserProfileRetriever.UserRetrieveListener, PremiumStatusHandler.PremiumWatcher {
    /**
     * get workout check-in
     */
    private val checkIn: ICheckIn

    /**
     * Used in refreshData to look up bundled exercises by numeric id. The default implementation
     * is built from the context's assets, so the default needs a non-null context.
     */
    private val dataSource: ExercisesDataSource

    /**
     * Sync service obtained from the service binder
     */
    private lateinit var mCheckInsSyncService: ICheckInsSyncService

    /**
     * get context for the fragments
     */
    private var context: Context?

    /**
     * get instance for view contract
     */
    private var view: WorkoutExerciseListContract.View

    /**
     * creating instance for composite disposable
     */
    private lateinit var compositeDisposable: CompositeDisposable

    /**
     * get user profile
     */
    private var userProfile: UserProfile? = null

    /**
     * UnitType for exercise information
     */
    private var mUnitsType= UnitsType.DEFAULT

    /**
     * ServiceConnection for service
     */
    private var mServiceConnection : ServiceConnection? = null

    /**
     * get exercises list info
     */
    private var exercises: ArrayList<LoggedExercise> = ArrayList()

    /**
     * get legacy exercises list info
     */
    private var legacyExercises: List<LoggedExerciseAccess>? = null

    /**
     * Get instance for Custom exercise dao
     */
    private val dao: CustomDBExerciseDAO.Default = CustomDBExerciseDAO.Default()

    /**
     * get checkin instance
     */
    private var checkin : ICheckIn? = null

    /**
     * Initialize the Presenter
     */
    constructor(context: Context?, view: WorkoutExerciseListContract.View, checkIn: ICheckIn,
                dataSource: ExercisesDataSource = ExercisesDataSourceImpl(context!!.getAssets())) {

        // When no dataSource is passed, the default argument dereferences context with !! before
        // this body runs, so such callers must pass a non-null context.
        this.dataSource = dataSource
        this.context = context
        this.view = view
        this.checkIn = checkIn
    }

    /**
     * Retrieves the user profile and starts observing the premium status
     */
    override fun onViewReady() {
        // This must exist before retriveUserProfile adds to it. Because the property is lateinit,
        // calling detachView before onViewReady throws when it disposes the container.
        compositeDisposable = CompositeDisposable()
        retriveUserProfile()
        // Premium changes arrive in update(). onPause removes this registration, so isPremium
        // keeps its last value after that.
        PremiumStatusHandler.addPremiumObserver(this)
        }

    /**
     * getting all workout check-ins from the sync service
     */
    override fun getAllCheckins() {
        // This short-lived helper is bound to the application context and is separate from
        // mServiceConnection, which is used for legacy loading. It is unbound from inside the
        // query callback.
        val serviceConnection: CheckinsSyncServiceConnectionHelper = CheckinsSyncServiceConnectionHelper(AppContextProvider.getContext())
        val checkins: ArrayList<CheckIn> = ArrayList()
        serviceConnection.setOnServiceReadyListener(object : CheckinsSyncServiceConnectionHelper.OnServiceReadyListener{
            override fun onServiceReady(service: CheckInsSyncService?, syncService: ICheckInsSyncService?) {
                // Each map is one filter: activity with subtype workout, and workout_log. A fresh
                // map is made for the second filter so the first one is not overwritten.
                val types: MutableList<Map<String, String>> = ArrayList()
                var map: HashMap<String, String> = HashMap()
                map["type"] = "activity"
                map["subtype"] = "workout"
                types.add(map)
                map = HashMap()
                map["type"] = "workout_log"
                types.add(map)
                // The query runs asynchronously and checkins is filled only inside the callback. A
                // null service throws here.
                service!!.queryCheckInsByTypesAsynchronously(types, null, null,
                    object : CheckInsSyncService.OnQueryResultsListener<CheckInsCursor> {
                        override fun onQueryResults(data: CheckInsCursor?) {
                            if (data != null) {
                                try {
                                    try {
                                        if (data.count > 0) {
                                            val LastIndex = data.count
                                            for (localIndex in 0 until LastIndex) {
                                                val checkIn = data.getObjectAtPosition(localIndex)
                                                if (checkIn != null) {
                                                    // Step check-ins are kept only when they fall on
                                                    // today. Every other row is copied into a new
                                                    // CheckIn built from its primary and secondary
                                                    // values.
                                                    if (checkIn!!.type == "steps") {
                                                        addStepForToday(checkIn, false, checkins)

                                                    } else {
                                                        val workoutCheckIn = CheckIn(checkIn!!.primaryValues, checkIn!!.secondaryValues)
                                                        checkins.add(workoutCheckIn)
                                                    }
                                                }
                                            }
                                        }
                                    } catch (e: Exception) {
                                        // A failure while reading rows is logged, and the rows
                                        // read so far still reach the view through the outer
                                        // finally.
                                        e.printStackTrace()
                                    }
                                    finally {
                                        // The cursor is closed whether reading succeeds or fails.
                                        if (!data.isClosed) {
                                            data.close()
                                        }
                                    }
                                } finally {
                                    // This runs even if closing the cursor throws, so for any
                                    // non-null cursor the view receives the list, possibly empty.
                                    view.showInsightsView(checkins)
                                }
                            }
                            // Unbinding happens for both null and non-null results. A null cursor
                            // leaves the view uncalled.
                            serviceConnection.unbindService()
                        }
                    }
                )
            }
        })
        // Binding starts the whole flow; the query is issued only once onServiceReady fires.
        serviceConnection.bindService()
    }

    /**
     * Add step checkins for today
     */
    private fun addStepForToday(immutableCheckIn: ICheckIn, stepCheckinAdded: Boolean, checkins: ArrayList<CheckIn>) {
        // Day counts are compared instead of raw timestamps, so a step check-in from any hour of
        // the current day qualifies.
        val checkinDayTimeStamp: Long = immutableCheckIn.countTimestampInDays()
        val todayTimeStamp: Long = CaloriesManager.countTimeStampInDays(Date().time, null)
        if (checkinDayTimeStamp == todayTimeStamp) {
            // getAllCheckins always passes false, so every same-day step check-in is added.
            if (!stepCheckinAdded) {
                val checkIn : CheckIn = CheckIn(immutableCheckIn.primaryValues, immutableCheckIn.secondaryValues)
                checkins.add(checkIn)
            }
        }
    }

    /**
     * Calculating time for workout comparisons, get text for workout comparison
     */
    override fun heightAndTextForWorkoutPremiumUser(checkIns: List<ICheckIn>) {
        // The check-in found here is the first entry that has ended before now and started before
        // this presenter's check-in. If there is none, no comparison sentence is built and
        // differenceString stays empty.
        val latestCheckIn: ICheckIn? = getLatestActivitiesCheckIn(checkIns)
        var differenceString: String? = ""
        if (latestCheckIn != null) {
            val oldValue: Double = getOldDuration(latestCheckIn!!)
            val newValue: Double = getCurrentActiveDuration()
            // Example: a current duration of 3600 against a previous 3000 gives 600, worded as
            // longer. A current 3000 against a previous 3600 gives -600, which is flipped to 600
            // and worded as shorter.
            var difference: Double = newValue - oldValue
            if (difference == 0.0) {
                differenceString = ""
            } else {
                if (difference > 0) {
                    differenceString = String.format("%s longer", DateUtils.getTimeString(difference.toInt()))
                } else {
                    difference *= -1.0
                    differenceString = String.format("%s shorter", DateUtils.getTimeString(difference.toInt()))
                }
            }
            // The difference passed here is already the absolute value, so the callee cannot tell
            // longer from shorter except through the text.
            differenceString = getFormattedInsightAndUpdateViews(latestCheckIn!!, difference, (differenceString)!!)
        }
        // The week sentence is built whether or not a comparison check-in was found.
        val weekCount: SpannableStringBuilder = getWeekCountText(checkIns as List<CheckIn>)
        if (weekCount.length > 0) {
            view.updateWorkoutDays(weekCount)
        }
        // The insight area is shown when either sentence has text. Here differenceString holds the
        // callee's returned sentence, which is empty when the difference is zero.
        if (differenceString!!.length > 0 || weekCount.length > 0) {
            view.updateInsightViewVisibility()
        }
    }

    /**
     * formatting the data for premium user and setting it up for insights
     */
    private fun getFormattedInsightAndUpdateViews(latestCheckIn: ICheckIn, difference: Double, differenceString: String): String? {
        var ssBuilder: SpannableStringBuilder = SpannableStringBuilder()
        val latestCheckInWeekDay = DateUtils.getWeekDay(latestCheckIn!!.timeStamp, latestCheckIn, "EEE")
        val latestCheckInDate = DateUtils.getDate(latestCheckIn!!.timeStamp, "MMM dd, yyyy")
        var valueStr: String? = ""
        // A zero difference sends an empty builder to the view.
        if (difference == 0.0) {
            view.updateInsightView(difference, ssBuilder)
        } else if (difference > 29) {
            // When the last workout fell on the same day, the sentence names its time instead
            // of its weekday and date.
            if (DateTime(latestCheckIn.timeStamp).toLocalDate() == DateTime(checkIn.timeStamp).toLocalDate()) {
                val latestCheckInTime: String? = DateUtils.getDateCurrentTimeZone(latestCheckIn!!.timeStamp, latestCheckIn)
                valueStr = String.format("You worked out for %s than your last workout at %s.", differenceString, latestCheckInTime)
                // Only the time is bolded; the weekday and date slots are passed empty so
                // getSpannableData skips them.
                ssBuilder = getSpannableData(valueStr!!, differenceString, latestCheckInTime!!, "", "")
            } else {
                valueStr = String.format("You worked out for %s than your last workout on %s, %s.", differenceString, latestCheckInWeekDay, latestCheckInDate)
                ssBuilder = getSpannableData(valueStr!!, differenceString, "", latestCheckInWeekDay, latestCheckInDate)
            }
            view.updateInsightView(difference, ssBuilder)
        } else {
            // This branch is reached for differences greater than zero and at most 29, which are
            // worded as the same amount of time. For example, a difference of 20 lands here.
            valueStr = String.format("You worked out for the same amount of time as your last workout on %s, %s.", latestCheckInWeekDay, latestCheckInDate)
            ssBuilder = getSpannableData(valueStr!!, "", "", latestCheckInWeekDay, latestCheckInDate)
            view.updateInsightView(difference, ssBuilder)
        }
        // Returns the plain sentence, or an empty string for a zero difference. The caller uses it
        // only to decide visibility.
        return valueStr
    }

    /**
     * getting Old duration
     */
    private fun getOldDuration(latestCheckIn: ICheckIn): Double {
        // activeDuration is preferred when present, with total duration as the fallback.
        // getCurrentActiveDuration applies the same rule to this presenter's check-in, so both
        // sides are measured the same way.
        if (latestCheckIn!!.containsProperty("activeDuration")) {
            return latestCheckIn!!.getActiveDuration()
        } else {
            return latestCheckIn!!.getDuration()
        }
    }

    /**
     * getting Current Active Duration
     */
    private fun getCurrentActiveDuration(): Double {
        if (checkIn.containsProperty("activeDuration")) {
            return checkIn.getActiveDuration()
        } else {
            return checkIn.getDuration()
        }
    }

    /**
     * getting spannable data
     */
    private fun getSpannableData(valueStr: String, differenceString: String, time: String, week: String, day: String): SpannableStringBuilder {
        var ssBuilder: SpannableStringBuilder = SpannableStringBuilder(valueStr)
        // Each non-empty part gets its own bold span on the same builder. Empty parts are skipped
        // because lastIndexOf of an empty string returns the string's length, which would give a
        // zero-width span.
        if (differenceString!!.length > 0) {
            ssBuilder = setSpannableString(valueStr!!, differenceString, ssBuilder, StyleSpan(Typeface.BOLD))
        }
        if (time!!.length > 0) {
            ssBuilder = setSpannableString(valueStr!!, time, ssBuilder, StyleSpan(Typeface.BOLD))
        }
        if (week!!.length > 0) {
            ssBuilder = setSpannableString(valueStr!!, week, ssBuilder, StyleSpan(Typeface.BOLD))
        }
        if (day!!.length > 0) {
            ssBuilder = setSpannableString(valueStr!!, day, ssBuilder, StyleSpan(Typeface.BOLD))
        }
        return ssBuilder
    }

    /**
     * Get recent workout activity
     */
    private fun getLatestActivitiesCheckIn(checkIns: List<ICheckIn>): ICheckIn? {
        val currentTime: Long = Date().time
        var latestCheckIn: ICheckIn? = null
        // Returns the first qualifying entry in list order, not the one with the largest
        // timestamp, so the result depends on how the caller orders the list.
        for (checkin in checkIns) {
            if (checkin!!.end != null && checkin!!.end!! < currentTime && checkin.timeStamp < checkIn.timeStamp) {
                latestCheckIn = checkin
                break
            }
        }
        return latestCheckIn
    }

    /**
     * get Week count label
     */
    override fun getWeekCountText(checkIns: List<CheckIn>): SpannableStringBuilder {
        val timeStamp: Long = checkIn.timeStamp

        // WEEK_OF_YEAR is compared along with a distance of under one week, and each check-in's
        // week is taken in its own time zone.
        val currentWeekNumber: Int = getWeekNumber(timeStamp, checkIn)
        var newValues: ArrayList<ICheckIn> = ArrayList<ICheckIn>()
        // An empty list yields an empty builder, which callers treat as no week sentence.
        if (checkIns.isNotEmpty()) {
            for (checkIn in checkIns) {
                val weekNumber: Int = getWeekNumber(checkIn!!.timeStamp, checkIn)
                // Example: a check-in three days before this one, in the same week, passes both
                // tests. One with the same WEEK_OF_YEAR a year apart fails the distance test.
                if (weekNumber.equals(currentWeekNumber) && Math.abs(checkIn.timeStamp - timeStamp) < 7L * 24 * 60 * 60 * 1000) {
                    newValues!!.add(checkIn)
                }
            }
            // Each workout day is counted once, and a zero count produces an empty builder.
            val numberOfDays: Int = calculateNumberOfDays(newValues!!)
            return formatWorkoutDays(numberOfDays)
        }
        return SpannableStringBuilder()
    }

    /**
     * get week numbers
     */
    override fun getWeekNumber(timestamp: Long, checkIn: ICheckIn): Int {
        // The zone is set after the time; Calendar recomputes its fields on get, so WEEK_OF_YEAR
        // reflects the check-in's zone. Week start and numbering follow the defaults of
        // Calendar.getInstance(). A null zone throws at the !!.
        val calendar: Calendar = Calendar.getInstance()
        val date: Date = Date(timestamp)
        val timeZone: TimeZone? = DateUtils.establishTimeZone(checkIn)
        calendar.time = date
        calendar.setTimeZone(timeZone!!)
        return calendar.get(Calendar.WEEK_OF_YEAR)
    }

    /**
     * Calculate number of days
     */
    private fun calculateNumberOfDays(weekWorkouts: ArrayList<ICheckIn>): Int {
        var noOfDays: Int = 0
        var day: Int = 0
        // Counts weekday changes between consecutive entries, not distinct weekdays: Mon, Mon, Tue
        // gives 2, while Mon, Tue, Mon gives 3. day starts at 0, which Joda's dayOfWeek (1 to 7)
        // never returns, so the first entry always counts. Weekdays are taken in the default zone.
        for (workout in weekWorkouts) {
            val checkinDay = DateTime(workout!!.timeStamp).dayOfWeek
            if (checkinDay != day) {
                noOfDays += 1
                day = checkinDay
            }
        }
        return noOfDays
    }

    /**
     * format workout days
     */
    private fun formatWorkoutDays(dayCount: Int): SpannableStringBuilder {
        // One day gives "1 day", otherwise "N days", and that part is bolded, as in "You have
        // worked out 3 days this week."
        if (dayCount > 0) {
            var days: String?
            if (dayCount == 1) {
                days = String.format("%d day", dayCount)
            } else {
                days = String.format("%d days", dayCount)
            }
            val valueStr: String? = String.format("You have worked out %s this week.", days)
            return setSpannableString(valueStr!!, days, SpannableStringBuilder(valueStr), StyleSpan(Typeface.BOLD))
        }
        return SpannableStringBuilder()
    }

    /**
     * set string to spannable ui
     */
    override fun setSpannableString(valueStr: String, spannableText: String, ssBuilder: SpannableStringBuilder, boldSpan: StyleSpan): SpannableStringBuilder {
        // Bolds the last occurrence of spannableText in valueStr, so ssBuilder must hold the same
        // text as valueStr for the indices to line up. spannableText must occur in valueStr, since
        // -1 from lastIndexOf is not a valid span start.
        ssBuilder.setSpan(boldSpan, valueStr!!.lastIndexOf(spannableText), valueStr!!.lastIndexOf(spannableText) + spannableText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ssBuilder
    }

    /**
     * Checking for premium user
     */
    private var isPremium: Boolean = false

    /**
     * Returns the last status pushed to update, and false before any update has arrived.
     */
    override fun isPremium(): Boolean {
        return this.isPremium
    }

    /**
     * Set up the click action for the exercise
     */
    override fun handleExerciseClick(exerciseAccess: LoggedExerciseAccess, position: Int) {
        // The id must be non-null. Built-in exercises also need an id that parses as a Long, while
        // custom ones open by their id string. context must not have been cleared by detachView.
        val exerciseId: String = exerciseAccess.id!!
        if (exerciseAccess.isCustom) {
            CustomExerciseActivity.startForPreview(context!!, exerciseId)
        } else {
            ExerciseDetailsActivity.start(context!!, exerciseId.toLong())
        }
    }

    /**
     * Class for Service Connection Implementation
     */
    private inner class ServiceConnectionImplementation : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            // The binder is cast to CheckInsSyncServiceBinder and its service to
            // CheckInsFragmentsLoader. The legacy load always uses the constructor's check-in.
            val syncServiceBinder = binder as CheckInsSyncServiceBinder
            mCheckInsSyncService = syncServiceBinder
            loadLegacyOutput(syncServiceBinder.service as CheckInsFragmentsLoader, checkIn)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            if (mServiceConnection != null) {
                this@WorkoutExerciseListPresenter.bindSyncService()
            }
        }
    }

    /**
     * bind the sync service
     */
    override fun bindSyncService() {
        try {
            // While a connection is held, repeated calls do nothing; the field is cleared only in
            // unbindSyncService.
            if (mServiceConnection == null) {
                mServiceConnection = ServiceConnectionImplementation()
                // BIND_AUTO_CREATE starts the sync service if it is not running, and the
                // connection's onServiceConnected then triggers the legacy load.
                context!!.bindService(Intent(context, CheckInsSyncService::class.java),
                    mServiceConnection!!, Context.BIND_AUTO_CREATE or Context.BIND_ABOVE_CLIENT or Context.BIND_IMPORTANT)
            }
        } catch (e: Throwable) {
            // Errors are logged instead of thrown, so callers carry on without legacy data.
            Log.w("LOG_TAG", "Could not bind sync service!", e)
        }
    }

    /**
     * Load Traditional Check-Ins output on our views
     */
    private fun loadLegacyOutput(loader: CheckInsFragmentsLoader, checkIn: ICheckIn?) {
        // Only check-ins carrying "#fitness_workout_json" are loaded, and the fragment is
        // requested by the name without the "#".
        if (checkIn!!.containsProperty("#fitness_workout_json")) {
            loader.loadFragmentPropertyAsynchronous(checkIn, ExerciseListModel::class.java,
                "fitness_workout_json",
                object : API.OnAPIAsyncResponse<ExerciseListModel> {
                    override fun onAPIRequestSuccess(request: APIRequest<ExerciseListModel?>?, exerciseList: ExerciseListModel?) {
                        // Success and failure both end by unbinding the sync service.
                        onSuccess(exerciseList!!)
                    }
                    override fun onAPIRequestFailure(request: APIRequest<ExerciseListModel?>?, exception: APIException?) {
                        onError()
                    }
                },
                null)
        }
    }

    /**
     * Loads the parsed legacy exercises into the view
     */
    private fun onSuccess(exerciseData: ExerciseListModel) {
        unbindSyncService()
        // Legacy exercises reach the view once the profile is known. The parsed list is kept
        // apart from exercises.
        legacyExercises = exerciseData.parseLegacyData()
        if (userProfile != null) {
            view.loadExerciseAdapater(legacyExercises!!, userProfile!!)
            // Button visibility uses the check-in stored by refreshData and is skipped if
            // refreshData has not run.
            checkin?.let { setupButtonVisibility(it) }
        }
    }

    /**
     * error handling
     */
    fun onError() {
        unbindSyncService()
    }

    /**
     * Unbind sync service again
     */
    override fun unbindSyncService() {
        if (mServiceConnection != null) {
            try {
                context!!.unbindService(mServiceConnection!!)
                // The field is cleared only after a successful unbind, which makes repeat calls
                // no-ops. If a connection is still set after detachView, the null context throws
                // here and the failure is caught and logged.
                mServiceConnection = null
            } catch (e: Throwable) {
                Log.w("LOG_TAG", "Could not unbind sync service!", e)
            }
        }
    }

    /**
     * refresh the Data
     */
    override fun refreshData(checkin: ICheckIn) {
        // This stores the check-in passed in, which is a field separate from the constructor's
        // checkIn. Heart rate, button visibility, onSuccess and onRetrieved use this one, while
        // the date comparisons and the legacy-json check use the constructor's.
        this.checkin = checkin;
        // Inline exercises are round-tripped through JSON with the shared mapper to become typed
        // LoggedExercise objects. Otherwise the legacy property on the constructor's check-in
        // triggers the asynchronous load through the sync service.
        if (checkin.containsProperty("exercises")) {
            val objectMapper = ObjectMapperProvider.getSharedJsonInstance()
            val json = objectMapper.writeValueAsString(checkin.getProperty("exercises"))
            val typeReference = object : TypeReference<ArrayList<LoggedExercise>>() {}
            exercises = objectMapper.readValue(json, typeReference)

        } else {
            if (checkIn!!.containsProperty("#fitness_workout_json")) {
                bindSyncService()
            }
        }
        // An empty list returns early without touching heart rate or the button. For legacy
        // check-ins, the button is then set by onSuccess or onRetrieved.
        if (exercises.isNotEmpty()) {
            val exercise_mapper = LoggedExerciseMapperImpl()
            for (i in exercises.indices) {
                val exercise = exercises[i]
                // Each exercise id must be non-null; only a numeric one is looked up in the bundled
                // data source. If it is not there, the custom exercise table is tried by remote id.
                val bundledExercise = exercise.id!!.toLongOrNull()?.let { dataSource.selectById(it) }
                if (bundledExercise != null) {
                    // Types are written in place on the objects in exercises, so later adapter
                    // loads see the resolved types.
                    exercise.type = exercise_mapper.mapToLogged(bundledExercise).type
                }
                if (bundledExercise == null && !TextUtils.isEmpty(exercise.exercise_remoteid)) {
                    val customExercise = dao.selectByRemoteId(exercise.exercise_remoteid!!)
                    if (customExercise != null) {
                        exercise.type = exercise_mapper.mapCustomParamType(customExercise.params)
                    }
                }

                // The view is called once per exercise, with null whenever no bundled match was
                // found, including for custom exercises.
                view.updateEquipmentView(bundledExercise)
            }
           showAvgMaxHrValue()
            setupButtonVisibility(checkin)
        } else {
            return
        }
    }

    private fun showAvgMaxHrValue() {
        if(checkin != null) {
            // maxHeartRate is read only when averageHeartRate exists. A missing max becomes the
            // string "null", because Kotlin's toString on a null value returns "null".
            if (checkin!!.secondaryValues.containsKey("averageHeartRate")) {
                view.showHeartRateView(
                    checkin!!.secondaryValues.get("averageHeartRate").toString(),
                    checkin!!.secondaryValues.get("maxHeartRate").toString()
                )
            } else {
                view.hideHeartRateView()
            }
        }
    }

    /**
     * setup button visibility
     */
    private fun setupButtonVisibility(checkin : ICheckIn) {
        // The button shows only for check-ins whose type is not workout_log and only when inline
        // exercises exist. Legacy exercises live in legacyExercises and do not count.
        view.setDoWorkoutVisible((checkin!!.type != "workout_log") && exercises.isNotEmpty())
    }

    /**
     * update premium status
     */
    override fun update(observable: LooperAwareObservable<PremiumStatus?>?, data: PremiumStatus?) {
        // The status is stored so that isPremium() can report it.
        val isPremiumUser: Boolean = PremiumStatus.isPremium(data)
        isPremium = isPremiumUser;
        if (!PremiumStatus.isPremium(data)) {
        }
    }

    /**
     * for user profile retrieve
     */
    override fun onRetrieved(userProfile: UserProfile) {
        this.userProfile = userProfile;
        view.updateUserProfile(userProfile);
        mUnitsType = userProfile!!.unitsOrDefault
        // Legacy exercises take precedence once loaded. Otherwise the inline list is used, which
        // is empty if refreshData has not filled it yet.
        view.loadExerciseAdapater(legacyExercises ?: this.exercises, userProfile)
        checkin?.let { setupButtonVisibility(it) }
    }

    /**
     * detach view
     */
    override fun detachView() {
        // Disposing cancels a profile retrieval still in progress. Unbinding must happen before
        // context is cleared, because unbindSyncService needs the context.
        compositeDisposable.dispose()
        unbindSyncService()
        context = null
        // Swapping in View.NULL means query results or a profile arriving after detach no longer
        // reach the detached view.
        view = WorkoutExerciseListContract.View.NULL

    }

    /**
     * OnPause override
     */
    override fun onPause() {
        // Registration happens only in onViewReady, so after this no further updates reach
        // update() until onViewReady runs again.
        PremiumStatusHandler.removePremiumObserver(this)
    }

    /**
     * get user profile retrieve
     */
    private fun retriveUserProfile() {
        val userProfileRetriever = UserProfileRetriever()
        userProfileRetriever.setRetrieveListener(this)
        // The retrieval is tracked so detachView can dispose it, and its result arrives in
        // onRetrieved.
        compositeDisposable.add(userProfileRetriever.retrieveCurrentProfile())
    }
}
