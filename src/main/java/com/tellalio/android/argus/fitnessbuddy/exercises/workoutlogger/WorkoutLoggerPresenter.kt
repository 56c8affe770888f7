/*
 * Drives the workout logger screen: once the user profile arrives, it sets up the view's adapter,
 * converts the preloaded exercises' weights to the profile's units and listens to three logger
 * subjects for newly picked exercises. Every incoming exercise, whether preloaded, built-in or
 * custom, goes through setupPreviousSets, which fetches the newest logged sets for those ids, pads
 * series counts, maps them to screen rows and passes only the exercises the view doesn't already
 * hold. All subscriptions share one CompositeDisposable, which detachView clears before swapping
 * in the NULL view.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger

import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.check_ins.timeline.formatters.WeightFormatter
import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedExercise
import com.tellalio.android.argus.dataSource.ExercisesDataSource
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.CustomExercisesMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.LoggedWorkoutDataSource
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSet
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.CustomWorkoutLoggerObserver
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.WorkoutLoggerObserver
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.logOnError
import io.reactivex.disposables.CompositeDisposable

class WorkoutLoggerPresenter(private var view: WorkoutLoggerContract.View) : WorkoutLoggerContract.Presenter, UserProfileRetriever.UserRetrieveListener {

    /**
     * Holds the three subject subscriptions and every pending previous-sets query, so detachView
     * can stop all of them at once.
     */
    private val disposables = CompositeDisposable()

    private lateinit var retriever: UserProfileRetriever
    private val mapper: LoggedExerciseMapper = LoggedExerciseMapperImpl()
    private val customExerciseDAO = CustomDBExerciseDAO.Default()
    private val loggedWorkoutDataSource: LoggedWorkoutDataSource = LoggedWorkoutDataSource.Default()
    /**
     * Built in onRetrieved just before the subscription that reads it.
     */
    private var exerciseSource : ExercisesDataSource? = null


    /**
     * Starts the profile lookup, and all later setup waits for the onRetrieved callback.
     */
    override fun onViewReady() {
        retriever = UserProfileRetriever()
        retriever.setRetrieveListener(this)
        retriever.retrieveFromProfileRepository()
    }

    override fun onRetrieved(userProfile: UserProfile) {
        view.setupAdapter(userProfile)

        // Conversion runs before the preloaded exercises are added, so their rows are built from
        // weights already in the profile's units.
        convertPreloadedExercisesUnits(userProfile.unitsOrDefault)
        addWorkoutLoggedExercises(view.preloadedExercises)

        exerciseSource = ExercisesDataSourceImpl(AppContextProvider.getContext().assets)
        disposables.add(
                WorkoutLoggerObserver.customExerciseLoggedSubject.subscribe(
                        { addCustomExercise(it) },
                        logOnError)
        )
        disposables.add(
                WorkoutLoggerObserver.exerciseLoggedSubject.subscribe(
                        { exercise -> addExercise(exercise) },
                        logOnError)
        )

        // exercises picked in the custom workout logger, resolved from the built-in or custom storage
        disposables.add(
                CustomWorkoutLoggerObserver.exerciseLoggedSubject.subscribe(
                        {

                            // The toast is chosen before the picks are added, so containsExercise
                            // sees the workout as it was; the adding itself finishes later, when
                            // the previous-sets query returns.
                            showExercisesAddedToast(it)
                            // Built-in picks are looked up by id in the asset-backed source and
                            // custom ones in the custom DAO, then unmapped to CustomExercise; both
                            // then follow the usual add path.
                            for (toAdd in it) {
                                if(!toAdd.isCustom){
                                    addExercise(exerciseSource?.selectById(toAdd.id.toLong())!!)
                                }
                                else
                                    addCustomExercise(CustomExercisesMapper.Default().unmap(customExerciseDAO.selectById(toAdd.id.toLong())!!))

                            }

                        },
                        logOnError)
        )
    }

    private fun showExercisesAddedToast(exercises: List<LoggedExerciseAccess>) {
        view.makeToast(createExercisesAddedToastMessage(exercises))
    }

    /**
     * The message depends on the count and on what the view already holds: one exercise gives
     * either the already-contains text or the new-exercise text, and several give the add-new-sets
     * text only if every one is already present. An empty list also gets the add-new-sets text,
     * because all() is true when there are no elements.
     */
    private fun createExercisesAddedToastMessage(exercises: List<LoggedExerciseAccess>): String {
        val messageRes:Int = if (exercises.size == 1) {
            val exercise = exercises.first()
            if (containsExercise(exercise)) {
                R.string.workout_alread_contains_this_exercise
            } else {
                R.string.new_exercise_added
            }
        } else {
            if(exercises.all { containsExercise(it) }) {
                R.string.add_new_sets_to_exercises_in_workout
            } else {
                R.string.new_exercises_were_added
            }
        }
        return AppContextProvider.getContext().getString(messageRes)
    }

    /**
     * Rewrites, in place, each non-null series weight of the preloaded exercises with the number
     * WeightFormatter produces for the given units, parsed back to Double; null weights are left
     * unchanged.
     */
    private fun convertPreloadedExercisesUnits(unitsOrDefault: UnitsType) {
        val formatter = WeightFormatter(unitsOrDefault)
        for (exercise in view.preloadedExercises) {
            for (series in exercise.loggedSeries) {
                series.weight?.let { series.weight = formatter.formatJustNumber(it).toDouble() }
            }
        }
    }

    private fun addCustomExercise(customEx: CustomExercise) {
        val fromCustom = mapper.mapToLogged(customEx)
        setupPreviousSets(listOf(fromCustom))
    }

    override fun addExercise(exercise: LoggedExerciseAccess) {
        setupPreviousSets(listOf(exercise))
    }
    override fun addExercise(exercise: Exercise) {
        val mapped = mapper.mapToLogged(exercise)
        setupPreviousSets(listOf(mapped))
    }

    private fun addWorkoutLoggedExercises(exercises: List<LoggedExerciseAccess>) {
        setupPreviousSets(exercises)
    }

    /**
     * Shared end point of every add path: it fetches the newest logged sets for all the ids in one
     * query, using the schedulers from SchedulersHelper.computingSingle, then pads and maps. If
     * the query fails, the exercises are still mapped and shown, just without previous sets.
     */
    private fun setupPreviousSets(exercises: List<LoggedExerciseAccess>) {
        val ids = exercises.map { it.id }
        val preSetsDisposable = loggedWorkoutDataSource
                .getNewestLoggedSets(ids)
                .compose(SchedulersHelper.computingSingle())
                .subscribe({ prevSets ->
                    fillMissingSets(exercises, prevSets)
                    val workoutExercises = mapper.mapToWorkoutLoggerExercises(exercises, prevSets)
                    addExercisesToAdapter(workoutExercises)
                }, { e ->
                    Log.e("WorkoutLoggerFragment", "Error during getting sets", e)
                    val workoutExercises = mapper.mapToWorkoutLoggerExercises(exercises)
                    addExercisesToAdapter(workoutExercises)
                })
        disposables.add(preSetsDisposable)
    }

    /**
     * Pads each exercise with unlogged series until it has as many series as the logged ones in its
     * own previous set. For example, 4 logged against 2 current adds 2. The count is re-read on
     * every pass, so the result matches the largest logged count among its previous sets.
     */
    private fun fillMissingSets(exercises: List<LoggedExerciseAccess>, prevSets: List<LoggedSet>) {
        for (exercise in exercises) {
            for (set in prevSets.filter { it.loggedExerciseId == exercise.id }) {
                val seriesLogged = set.series.count { it.isLog }
                val seriesCurrent = exercise.countSeries()

                if (seriesLogged > seriesCurrent) {
                    for (i in 0 until (seriesLogged - seriesCurrent)) {
                        addSeriesTo(exercise)
                    }
                }
            }
        }
    }

    /**
     * Skips exercises the view already contains, so a repeated pick adds nothing here. A new
     * exercise with no series gets one unlogged series, and one that has series gets logging
     * turned off for them before it reaches the view.
     */
    private fun addExercisesToAdapter(exercises: List<WorkoutLoggerLoggedExercise>) {
        for (exercise in exercises) {
            if (!containsExercise(exercise.exercise)) {
                if (exercise.isSeriesEmpty()) {
                    addSeriesTo(exercise)
                } else {
                    exercise.turnOffLogForSeries()
                }
                view.addExercise(exercise)
            }
        }
    }

    private fun containsExercise(exercise: LoggedExerciseAccess): Boolean {
        return view.containsExercise(exercise)
    }

    /**
     * Two overloads: this one takes a raw exercise and is used while padding; the next takes a
     * screen row and builds the series from the row's wrapped exercise.
     */
    private fun addSeriesTo(exercise: LoggedExerciseAccess) {
        exercise.addSeries(createSeries(exercise))
    }

    private fun addSeriesTo(exercise: WorkoutLoggerLoggedExercise) {
        exercise.addSeries(createSeries(exercise.exercise))
    }

    /**
     * New series start unlogged and take the exercise's rest and reps as defaults.
     */
    private fun createSeries(exercise: LoggedExerciseAccess): LoggedSeries {
        val series = LoggedSeries()
        series.isLog = false
        series.rest = exercise.rest
        series.reps = exercise.reps
        return series
    }

    /**
     * clear disposes every held subscription but leaves the container usable; the NULL view then
     * takes any calls that still arrive.
     */
    override fun detachView() {
        disposables.clear()
        view = WorkoutLoggerContract.View.NULL
    }

}
