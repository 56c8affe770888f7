/*
 * Backs a workout logging screen and mirrors each state change to the view: an optional photo URI,
 * an edit-mode flag, a countdown break timer and the heart-rate readings collected so far. When a
 * workout completes, the filled series are saved as a LoggedWorkout, optionally stored in Google
 * Fit, and last week's workout check-ins are counted through a bound sync service and passed to
 * the events logger. onViewReady must run before usages of non-custom exercises are logged,
 * because exercisesRepo is only set there. detachView cancels the timer, disposes subscriptions,
 * releases the notifier and replaces the view with WorkoutContract.View.NULL.
 */
package com.tellalio.android.argus.check_ins.gps.workout

import android.content.Context
import android.net.Uri
import android.os.CountDownTimer
import android.os.RemoteException
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.api.model.CheckIn
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter
import com.tellalio.android.argus.dataSource.ExercisesDataSource
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.LoggedWorkoutDataSource
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries.CREATOR.justFilledLoggeds
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedWorkout
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess.Companion.justWithLoggedSeries
import com.tellalio.android.argus.googlefit.GoogleFitService
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl
import com.tellalio.android.argus.sensor.IMotionMonitorService
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.ConvertersUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ObjectMapperProvider
import com.fasterxml.jackson.core.type.TypeReference
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * context must not be null: init dereferences it with !! to build the break notifier, so a null
 * context throws a NullPointerException.
 */
class WorkoutPresenter(view: WorkoutContract.View, context: Context?) : WorkoutContract.Presenter {
    internal var view: WorkoutContract.View
    private var imageUri: Uri? = null
    private val loggedWorkoutDataSource: LoggedWorkoutDataSource
    private val customDBExerciseDAO: CustomDBExerciseDAO.Default
    private val disposables = CompositeDisposable()
    /**
     * True from onTimerBreakSelected until onBreakTimerStopped; onBreakTimerToggled uses it to
     * choose between opening the dialog and stopping the timer.
     */
    private var timerActive: Boolean = false
    /**
     * Readings are kept in arrival order and nothing here clears them, so the summaries cover
     * every reading since construction.
     */
    private val heartRateMeasurements = ArrayList<Int>()
    internal val breakNotifier: WorkoutBreakNotifier
    internal val durationFormatter: DurationFormatter
    private var context: Context?

    private val googleFitService: GoogleFitService

    /**
     * Assigned in onViewReady; logging usage of a non-custom exercise before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var exercisesRepo: ExercisesDataSource

    private var editMode: Boolean = false
    private var breakTimer: CountDownTimer? = null

    init {
        this.view = view
        this.context = context

        this.loggedWorkoutDataSource = LoggedWorkoutDataSource.Default()
        this.customDBExerciseDAO = CustomDBExerciseDAO.Default()
        // The notifier is initialised once here and released in detachView.
        this.breakNotifier = WorkoutBreakNotifier(this.context!!)
        this.durationFormatter = DurationFormatter()
        this.breakNotifier.init()
        googleFitService = GoogleFitServiceImpl()
    }

    override fun toggleEdit() {
        editMode = !editMode
        view.setEditEnabled(editMode)
    }

    override fun onPhotoAdded(uri: Uri) {
        imageUri = uri
        view.showImage(uri)
    }


    override fun getPhoto(): Uri? {
        return imageUri
    }

    override fun clearPhoto() {
        imageUri = null
        view.clearImage()
    }

    /**
     * When no timer is running, the chosen duration comes back through onTimerBreakSelected.
     */
    override fun onBreakTimerToggled() {
        if (!timerActive) {
            view.showTimerDialog()
        } else {
            onBreakTimerStopped()
        }
    }

    override fun onBreakTimerStopped() {
        // The null check lets this run before any timer has started; the view and the flag are
        // reset either way.
        if (breakTimer != null) {
            breakTimer!!.cancel()
        }
        view.setTimerActive(false)
        timerActive = false
    }

    /**
     * duration is in seconds. For example, 90 gives a 90000 ms timer with 1000 ms ticks. The first
     * text shows 90, and a tick at 89500 ms left shows 89500 / 1000 = 89.
     */
    override fun onTimerBreakSelected(duration: Long) {
        // Cancelling the old timer stops two timers from updating the text and both firing a break
        // notification.
        if (breakTimer != null) {
            breakTimer!!.cancel()
        }
        view.setTimerActive(true)
        view.setTimerText(durationFormatter.format(duration).toString())
        timerActive = true
        breakTimer = object : CountDownTimer(duration * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                view.setTimerText(durationFormatter.format(millisUntilFinished / 1000).toString())
            }

            // Sends the notification first, then resets the view and the flag through
            // onBreakTimerStopped.
            override fun onFinish() {
                breakNotifier.notifyBreak()
                onBreakTimerStopped()
            }
        }
        breakTimer!!.start()
    }

    @Throws(RemoteException::class)
    override fun updateHeartRateData(motionMonitorService: IMotionMonitorService) {
        // With no readings the service is not called, so it keeps whatever data it had before.
        if (heartRateMeasurements.isEmpty()) {
            return
        }
        // One pass gives the sum and the maximum, and the average uses integer division. For
        // readings [70, 80, 95] the call gets last 95, average 245 / 3 = 81 and max 95.
        var max = Integer.MIN_VALUE
        var sum = 0
        for (hr in heartRateMeasurements) {
            sum += hr
            if (hr > max) {
                max = hr
            }
        }
        motionMonitorService.setHeartRateData(heartRateMeasurements.last(),
                sum / heartRateMeasurements.size, max)
    }

    override fun setupSocialData(checkInSocialDataBundle: CheckInSocialDataBundle?) {
        // A null bundle is skipped; a null imageUri is written to the bundle as null.
        checkInSocialDataBundle?.imageUri = imageUri
    }

    override fun onHeartRateMeassured(hr: Int) {
        heartRateMeasurements.add(hr)
        view.showHeartRate(hr)
    }

    /**
     * The save always runs first and Google Fit only when its integration is enabled. The weekly
     * count is logged either way.
     */
    override fun onWorkoutCompleted(duration: Double?, exercises: List<LoggedExerciseAccess>) {
        updateLoggedExercises(exercises)
        if (googleFitService.isIntegrationEnabled) {
            reportExercisesToGoogleFit(duration, exercises)
        }

        logLastWeekCompletedWorkouts()
    }

    private fun reportExercisesToGoogleFit(duration: Double?, exercises: List<LoggedExerciseAccess>) {
        val loggedExercises = exercises.justWithLoggedSeries()
        // A null duration is sent as 0, and toLong drops the fraction, so 125.9 becomes 125.
        googleFitService.storeWorkout(duration?.toLong() ?: 0, loggedExercises)
    }

    private fun updateLoggedExercises(exercises: List<LoggedExerciseAccess>) {
        // Only exercises that justWithLoggedSeries keeps are saved.
        val loggedExercises = exercises.justWithLoggedSeries()


        val workout = LoggedWorkout()
        val seriesMap = HashMap<String, List<LoggedSeries>>()

        val exercisesIDS = ArrayList<String>(loggedExercises.size)
        for (loggedExerciseAccess in loggedExercises) {
            exercisesIDS.add(loggedExerciseAccess.id)
        }
        val loggedSeries = ArrayList<List<LoggedSeries>>(loggedExercises.size)
        for (loggedExerciseAccess in loggedExercises) {
            loggedSeries.add(loggedExerciseAccess.loggedSeries.justFilledLoggeds(loggedExerciseAccess.type))
        }

        // both lists follow the order of loggedExercises
        for (i in exercisesIDS.indices) {
            // The map is keyed by exercise id, so a repeated id keeps only the series of its last
            // occurrence.
            seriesMap[exercisesIDS[i]] = loggedSeries[i]
        }
        workout.addSets(seriesMap)



        // A workout with no sets is not written. The write is not added to disposables, so
        // detachView does not cancel it.
        if (workout.hasSets) {
            loggedWorkoutDataSource
                    .updateOrInsert(workout)
                    .compose(SchedulersHelper.justComputingCompletable<Any>())
                    .subscribe()
        }
    }


    private fun logLastWeekCompletedWorkouts() {
        val now = System.currentTimeMillis()
        // 7 × 86400000 ms, so the window is the 604800000 ms before now.
        val weekAgo = now - 7 * TimeUnit.DAYS.toMillis(1)
        val context = AppContextProvider.getContext()
        val logger = CleverTapEventsLogger()

        // doFinally unbinds the service after success, error or disposal, so the binding never
        // outlives the query.
        val connectHelper = CheckinsSyncServiceConnectionHelper(context)
        disposables.add(connectHelper.connect()
                .flatMap<Int> { service -> Single.just(service.first.countCheckinsByTypeAndSubtype("*", "activity", "workout", weekAgo, now)) }
                .doFinally { connectHelper.unbindService() }
                .compose(SchedulersHelper.computingSingle<Int>())
                .subscribe({ count -> logger.logWorkoutCountDuringCurrentWeek(count) }
                ) { t -> Log.e("WorkoutPresenter", "Failed to fetch", t) })
    }

    /**
     * Each usage update is added to disposables, so detachView disposes any that are still
     * pending.
     */
    override fun logExerciseUsages(exercises: List<LoggedExerciseAccess>) {
        for (exercise in exercises) {
            logExerciseUsage(exercise)
        }
    }

    private fun logExerciseUsage(exercise: LoggedExerciseAccess) {
        disposables.add(incrementExerciseUsage(exercise).subscribe())
    }

    private fun incrementExerciseUsage(exercise: LoggedExerciseAccess): Completable {
        // A custom exercise is logged in the custom DAO by its remote id, and without one
        // completes at once. Any other exercise parses its id to Long, and a non-numeric id throws
        // NumberFormatException.
        return if (exercise.isCustom) {
            val remoteId = exercise.exercise_remoteid
            if (remoteId != null) {
                customDBExerciseDAO.logExerciseUsage(remoteId)
            } else {
                Completable.complete()
            }
        } else {
            exercisesRepo.logExerciseUsage(exercise.id.toLong())
        }
    }

    override fun onViewReady() {
        val assetManager = AppContextProvider.getContext().assets
        exercisesRepo = ExercisesDataSourceImpl(assetManager)
    }

    /**
     * Cancelling the timer first stops its callbacks from reaching the old view before it is
     * swapped out.
     */
    override fun detachView() {
        if (breakTimer != null) {
            breakTimer!!.cancel()
        }
        view = WorkoutContract.View.NULL
        disposables.clear()
        breakNotifier.release()
        context = null
    }


    /**
     * Series weights are changed in place and the same list is returned, so calling this twice
     * converts the weights twice. Null weights are left as they are.
     */
    override fun onWeightUpdateRequested(exercises: List<LoggedExerciseAccess>, units: UnitsType): List<LoggedExerciseAccess> {
        for (exercise in exercises) {
            for (series in exercise.loggedSeries) {
                val weight = series.weight
                if (weight != null) {
                    series.weight = ConvertersUtils.getWeightConverter(units).convertToSIUnits(weight)
                }
            }
        }
        return exercises
    }

    @Throws(IOException::class)
    fun onServiceConnected(checkin: CheckIn?) {
        // The "exercises" property is written to a JSON string and read back as FullExercise
        // objects. Malformed data raises IOException, and a missing property leaves the view
        // unchanged.
        if (checkin != null && checkin.containsProperty("exercises")) {
            val objectMapper = ObjectMapperProvider.getSharedJsonInstance()
            val typeReference = object : TypeReference<ArrayList<FullExercise>>() {}
            val fromJson = objectMapper.readValue(
                    objectMapper.writeValueAsString(checkin.getProperty("exercises")), typeReference)
            view.setPreloadedExercises(ArrayList<LoggedExerciseAccess>(fromJson))
        }
    }


}
