/*
 * Connects app-wide events to exercise features once setup is called: it installs the workout plan
 * service, loads local exercise data through the ExerciseAPI, subscribes to the
 * WorkoutLoggerObserver subjects and registers BaseApplication event watchers that open screens or
 * sync data. Exercises from the subjects are put into lists and handed to api.startExerciseLogger
 * with the profile photo screen turned off. The api defaults to ArgusExercisesAPIImpl built on the
 * same Context, and that non-Activity Context starts every screen here, which is why intents built
 * locally carry FLAG_ACTIVITY_NEW_TASK.
 */
package com.tellalio.android.argus.multimodule

import android.content.Context
import android.content.Intent
import android.os.Parcelable

import com.tellalio.android.BaseApplication
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.check_ins.gps.MotionProcessorActivity
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.storage.CustomExercisesRepository
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapperImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.WorkoutLoggerObserver
import com.tellalio.android.argus.insights.InsightsActivity
import com.tellalio.android.argus.new_workoutplayer.VideoWorkout
import com.tellalio.android.argus.premium.PremiumPurchaseActivity
import com.tellalio.android.argus.utils.Consumer
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.workout_plans_v2.NewVideoWorkoutActivity
import com.tellalio.android.argus.workout_plans_v2.manager.WorkoutPlanServiceImpl
import com.tellalio.android.argus.workoutplan.WorkoutPlanActivity
import com.tellalio.android.argus.workoutplans.WorkoutImplementationProvider
import com.tellalio.android.argus.workoutplans.onboardings.WorkoutPlansOnboarding

import java.util.ArrayList

class ExercisesIntentReceiver(
    private val app: Context,
    private val api: ExerciseAPI = ArgusExercisesAPIImpl(app)
) {

    /**
     * One mapper shared by both single-exercise subscriptions.
     */
    private val mapper: LoggedExerciseMapperImpl = LoggedExerciseMapperImpl()

    /**
     * Sets the workout plan service before anything else runs. Meant to run once: each call adds
     * further subscriptions to the logger subjects, so repeated calls handle each logged event
     * more than once.
     */
    fun setup() {
        WorkoutImplementationProvider.setWorkoutPlanService(
            WorkoutPlanServiceImpl()
        )

        api.loadLocalExercisesData()

        setupWorkoutLogger()
        registerPremiumPageWatcher()
        registerWorkoutsWatcher()
        registerDefinedActivityWatcher()
        registerWorkoutHistoryWatcher()
        registerSignInWatcher()
        registerWorkoutPlanOnboardingWatcher()
        registerVideoWorkoutWatcher()
    }

    private fun registerVideoWorkoutWatcher() {
        BaseApplication.watchForEvent(
            "video_workout_requested",
            Consumer {
                // The cast and toList throw if the video_workout_data or selectedTracks extra is
                // missing.
                val videoWorkout = it.getSerializableExtra("video_workout_data") as VideoWorkout
                val selectedTracks = it.getStringArrayListExtra("selectedTracks").toList()
                NewVideoWorkoutActivity.start(app, videoWorkout, selectedTracks)
            })
    }

    private fun registerDefinedActivityWatcher() {
        BaseApplication.watchForEvent(
            "defined_action_requested",
            Consumer {
                val type = it.getStringExtra("type")
                val subType = it.getStringExtra("subtype")
                // type and subtype are passed on as null when the extras are absent.
                ParseDeepLinkActivity.startDefinedActivity(type, subType, app)
            })
    }

    private fun registerWorkoutHistoryWatcher() {
        BaseApplication.watchForEvent(
            "workout_history_requested",
            Consumer {
                if ("workout_history_requested" == it.action) {
                    val historyScreenIntent = Intent(app, InsightsActivity::class.java)

                    // The extra is copied only when true, so InsightsActivity finds it missing
                    // rather than false otherwise.
                    val showTechSupport = it.getBooleanExtra("SHOW_TECH_SUPPORT", false)

                    if (showTechSupport) {
                        historyScreenIntent.putExtra("SHOW_TECH_SUPPORT", showTechSupport)
                    }
                    // Needed because app is not an Activity Context, so the new screen must start
                    // in its own task.
                    historyScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    app.startActivity(historyScreenIntent)
                }
            })
    }

    private fun registerWorkoutsWatcher() {
        BaseApplication.watchForEvent(
            "workout_plans_requested",
            Consumer {
                if ("workout_plans_requested" == it.getAction()) {
                    val workoutPlansIntent = Intent(app, WorkoutPlanActivity::class.java)
                    workoutPlansIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    app.startActivity(workoutPlansIntent)
                }
            })
    }

    private fun registerSignInWatcher() {
        BaseApplication.watchForEvent("user_signed_in",
            Consumer<Intent> {
                if ("user_signed_in" == it.action) {
                    // Reloads exercise data and then syncs custom exercises; the sync is not
                    // chained to the setup finishing, and its result is only logged.
                    api.startExercisesSetup(app)
                    CustomExercisesRepository()
                        .sync()
                        .compose(SchedulersHelper.computingObservable())
                        .subscribe(
                            { Log.d("ArgusExerciseApi", "finished") },
                            { Log.e("ArgusExerciseApi", "failed", it) }
                        )
                }
            })
    }

    private fun registerPremiumPageWatcher() {
        BaseApplication.watchForEvent("premium_screen_requested",
            Consumer<Intent> {
                if ("premium_screen_requested" == it.action) {
                    // The start method takes the task flag as a parameter instead of an Intent
                    // built here.
                    PremiumPurchaseActivity.start(app, Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            })
    }

    private fun registerWorkoutPlanOnboardingWatcher() {
        BaseApplication.watchForEvent("WorkoutPlanOnboardingRequested",
            Consumer<Intent> {
                if ("WorkoutPlanOnboardingRequested" == it.action) {
                    WorkoutPlansOnboarding.start(app)
                }
            })
    }

    /**
     * Three subscriptions, all sending errors to logOnError. The first two map a single logged
     * event into a one-item list and drop it while MotionProcessorActivity.motionActivityRunning
     * is true, so events that arrive during a running session open no second logger. The third
     * already carries a list, copies it and starts the logger with no running check.
     */
    private fun setupWorkoutLogger() {
        WorkoutLoggerObserver
            .customExerciseLoggedSubject
            .subscribe(
                {
                    if (!MotionProcessorActivity.motionActivityRunning) {
                        val loggedExercise = mapper.mapToLogged(it)

                        val loggedExercisesList = arrayListOf(loggedExercise)

                        startMotionProcessorActivity(loggedExercisesList)
                    }
                },                logOnError
            )

        WorkoutLoggerObserver
            .exerciseLoggedSubject
            .subscribe(
                {
                    if (!MotionProcessorActivity.motionActivityRunning) {
                        val loggedExercise = mapper.mapToLogged(it)

                        val loggedExercisesList = arrayListOf(loggedExercise)

                        startMotionProcessorActivity(loggedExercisesList)
                    }
                }, logOnError
            )

        WorkoutLoggerObserver
            .mappedExerciseLoggedSubject
            .subscribe(
                {
                    startMotionProcessorActivity(ArrayList(it))
                }, logOnError
        )
    }

    /**
     * The cast checks no elements, and startExerciseLogger casts them again to
     * LoggedExerciseAccess, so items that are not both Parcelable and LoggedExerciseAccess fail
     * only when read.
     */
    private fun startMotionProcessorActivity(exerciseData: ArrayList<*>) {
        api.startExerciseLogger(exerciseData as ArrayList<Parcelable>, false)
    }
}
