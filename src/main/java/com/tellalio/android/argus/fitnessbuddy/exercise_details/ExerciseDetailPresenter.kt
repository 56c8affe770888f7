/*
 * Drives an exercise detail screen: it loads one exercise by id, pushes its name, description
 * steps, equipment, muscles and menu to the view, and handles favourite, log, add and history
 * actions. The presenter owns a single State object, built in onViewReady, and every user action
 * is forwarded to it, so onViewReady must run before any action method. ExerciseState keeps the
 * loaded exercise, which stays null until the load finishes. Context-dependent steps need the
 * presenter to be attached, since detachView clears the context and swaps in a no-op view.
 */
package com.tellalio.android.argus.fitnessbuddy.exercise_details

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager

import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepositoryImpl
import com.tellalio.android.argus.customworkouts.tasks.UploadCustomWorkoutTask
import com.tellalio.android.argus.dataSource.ExercisesDataSource
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.exercise.ExerciseHistoryActivity
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionBottomSheetDialogFragment.MenuActions
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.ExerciseAccess
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Equipment
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Muscle
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapperImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.CustomWorkoutLoggerObserver
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.WorkoutLoggerObserver
import com.tellalio.android.argus.new_workoutplayer.repository.WorkoutVideoRepositoryImpl
import com.tellalio.android.argus.new_workoutplayer.usecase.DownloadFileUseCaseImpl
import com.tellalio.android.argus.new_workoutplayer.usecase.VideoUrlGenerateUseCaseImpl
import com.tellalio.android.argus.utils.Common
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.workoutplan.data.programs.DataExerciseStep
import com.tellalio.android.argus.workouts.workout_details.model.Params
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutExercisesDataModel

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * Presenter for one exercise, picked by exerciseId. ExerciseState reads and writes through its own
 * data source built from the asset manager, not through the dataSource constructor parameter.
 */
class ExerciseDetailPresenter(
        private var context: Context?,
        private var view: ExerciseDetailContract.View,
        var exerciseId: Long,
        val dataSource: ExercisesDataSource = ExercisesDataSourceImpl(context!!.assets)
) : ExerciseDetailContract.Presenter {
    /**
     * Assigned only by initState; reading it before onViewReady throws because it is lateinit.
     */
    private lateinit var state: State
    /**
     * Scratch list for the favourite event, cleared and refilled on each toggle.
     */
    private val muscleArray = ArrayList<String>()
    private val mapper: LoggedExerciseMapper = LoggedExerciseMapperImpl()
    /**
     * Holds the detail-load subscription started in onViewReady.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Shared base for screen states: history, add-to-logger and add-to-workout work the same for
     * every state, while loading, favourite, logging and mapping are left to subclasses.
     */
    internal abstract inner class State {
        abstract fun onChangeFavoriteStatus()
        abstract fun onLogExercise()
        abstract fun initializeExerciseDetail(): Completable
        abstract fun createMappedExercise(): LoggedExerciseAccess?

        fun onExerciseHistoryClick() {
            // Opens the history screen for the current exerciseId, passed under the "exercise_id"
            // extra.
            val intent = Intent(context, ExerciseHistoryActivity::class.java)
            intent.putExtra("exercise_id", exerciseId)
            context!!.startActivity(intent)

        }


        fun onAddExercise() {
            // If no exercise is loaded yet, nothing is sent and the screen stays open.
            val loggedExerciseAccess = createMappedExercise()
            if (loggedExerciseAccess != null) {
                CustomWorkoutLoggerObserver.exercisesSelected(listOf(loggedExerciseAccess))
                view.finish()
            }
        }

        fun addExerciseToWorkout(workout: WorkoutDetailsDataModel) {

            // Returns early with the workout untouched when no exercise is loaded.
            val search = createMappedExercise() ?: return

            // Copies the existing entries into a new list so the new entry can be appended even
            // when workoutExercises is null.
            val workoutExercisesDataModelList = java.util.ArrayList<WorkoutExercisesDataModel>()
            val exercisesSize = workout.workoutExercises?.size
            workout.workoutExercises?.forEach {
                workoutExercisesDataModelList.add(it)
            }
            val workoutExercisesDataModel = WorkoutExercisesDataModel()
            workoutExercisesDataModel.workoutUUID = workout.workoutUUID
            workoutExercisesDataModel.exerciseType = if (search.isCustom) "custom_exercise" else "builtin_exercise"

            workoutExercisesDataModel.exerciseId = search.id
            // The new entry's sortOrder is the previous count, stored as a string:
            // with 3 existing exercises it gets "3", with an empty or null list it gets "0".
            workoutExercisesDataModel.sortOrder = (exercisesSize ?: 0).toString()
            workoutExercisesDataModel.exerciseRemoteId = search.exercise_remoteid
            workoutExercisesDataModel.minCompatibleVersion = 1
            workoutExercisesDataModel.version = 1
            workoutExercisesDataModel.type = "workout_exercises"
            val params = ArrayList<Params>()
            // Each logged series becomes one Params entry, in the same order; a null duration,
            // rest or reps leaves that field at its Params default.
            search.loggedSeries.forEach { it: LoggedSeries ->
                val param = Params()
                param.type = "params"
                it.duration?.let { duration -> param.duration = duration }
                it.rest?.let { rest -> param.rest = rest }
                it.reps?.let { reps -> param.reps = reps }
                params.add(param)
            }
            workoutExercisesDataModel.params = params
            workoutExercisesDataModelList.add(workoutExercisesDataModel)
            // The extended list replaces the workout's own list before the edited workout is saved
            // through the repository.
            workout.workoutExercises = workoutExercisesDataModelList
            val customWorkoutAccess = CustomWorkoutsRepositoryImpl().editWorkout(workout)
            // Upload is started only when a default session exists; the local edit and the update
            // broadcast happen either way.
            if (SessionController.getDefaultSession() != null) {
                UploadCustomWorkoutTask.start(customWorkoutAccess.localId, true)
            }
            TellalioEventBus.customWorkoutsUpdated(context!!)
        }

    }


    /**
     * Concrete state for a built-in exercise loaded from the asset-backed data source.
     */
    @SuppressLint("CheckResult")
    internal inner class ExerciseState(assetManager: AssetManager) : State() {
        /**
         * Null until initializeExerciseDetail has run; every action checks it first.
         */
        var exercise: Exercise? = null
        val dataSource: ExercisesDataSource = ExercisesDataSourceImpl(assetManager)
        override fun createMappedExercise(): LoggedExerciseAccess? {
            return exercise?.let { mapper.mapToLogged(it) }
        }

        /**
         * Nothing runs until the Completable is subscribed. A failed lookup throws from
         * selectById(...)!!, which ends the Completable with an error, so onViewReady's error
         * branch hides loading and logs.
         */
        override fun initializeExerciseDetail(): Completable {

            return Completable.fromCallable {

                exercise = dataSource.selectById(exerciseId)!!
                // The menu listener builds its options on every click, so the favourite title
                // matches the status at that moment.
                view.setMenuClickListener {
                    val exercise = exercise
                    if (exercise != null) {
                        view.showBottomSheetMenu(createMenuOptions(exercise))
                    }
                }
                val equipmentList = exercise!!.selectEquipmentCategories()
                loadEquipmentArray(equipmentList)
                val otherMuscles = exercise!!.selectOtherMuscles()
                findMuscleArray(otherMuscles)
                view.loadDescriptionAdapter(exercise!!.descriptionAsList()!!)
                // Regular exercises show step details built from the description; plan video
                // exercises get an empty step list, the display name, no log button and a
                // transparent action bar.
                if (!exercise!!.isPlanVideoExercise()) {
                    view.showExerciseName(exercise!!.name)
                    val dataStepExercise = getStepsDetails(exercise!!.descriptionAsList()!!, exercise!!.name)
                    view.showStepsDetails(dataStepExercise, exercise!!.isOldVideo)
                } else {
                    view.showStepsDetails(ArrayList(), false)
                    view.showExerciseName(exercise!!.displayName)
                    view.hideLogButton()
                    view.makeActionBarTransparent()
                    val workoutVideoRepositoryImpl = WorkoutVideoRepositoryImpl()
                    val downloadVideoUserCase = DownloadFileUseCaseImpl()
                    val videoUrlGenerateUseCaseImpl = VideoUrlGenerateUseCaseImpl()
                    val downloadImpl = workoutVideoRepositoryImpl.getFileForExercise(exercise!!.name)
                    val url = videoUrlGenerateUseCaseImpl.generateUrl(exercise!!)
                    // A video file already stored for this exercise name is played straight away;
                    // otherwise it is downloaded first.
                    if (downloadImpl.exists()) {
                        view.loadPlanExerciseVideo(downloadImpl.absolutePath)
                    } else {
                        // The download runs through the helper's I/O transformer; on success the
                        // file path is looked up again by exercise name and loaded, and on failure
                        // only the message is logged.
                        Single.fromCallable { downloadVideoUserCase.downloadFile(url, downloadImpl) }
                                .compose(SchedulersHelper.ioSingle())
                                .subscribe(Consumer {
                                    val downloadImpl = workoutVideoRepositoryImpl.getFileForExercise(exercise!!.name)
                                    view.loadPlanExerciseVideo(downloadImpl.absolutePath)
                                }, Consumer { e -> Log.e(e.message) })
                    }
                }
            }
        }

        internal fun findMuscleArray(otherMuscles: List<Muscle>) {
            // Common builds the displayed list from the other muscles together with the loaded
            // exercise.
            view.displayMusclesList(Common.findMuscleArray(otherMuscles, exercise))
        }


        override fun onChangeFavoriteStatus() {
            if (exercise != null) {
                // Flips the flag in memory, then persists it, so the view and the stored row show
                // the same value.
                exercise!!.isFavourite = !exercise!!.isFavourite
                dataSource.update(exercise!!)
                view.displayFavoriteStatus(exercise!!.isFavourite)
                context?.let { TellalioEventBus.exerciseUpdated(it) }
                val equipmentList = exercise!!.selectEquipmentCategories()
                // The event gets only the primary category as its muscle list, and an empty string
                // when the primary muscle is null.
                muscleArray.clear()
                exercise!!.primaryCategory?.let { muscleArray.add(it) }
                val primaryMuscle = exercise!!.primaryMuscle ?: ""
                val eventsLogger = CleverTapEventsLogger()
                eventsLogger.logAddExerciseToFavEvent("Add Exercise to Favorite",
                        exercise!!.name, Common.loadEquipmentArray(equipmentList), muscleArray,
                        primaryMuscle)
            }
        }

        override fun onLogExercise() {
            if (exercise != null) {
                // Sends the loaded exercise to the workout logger's subject before closing the
                // screen.
                WorkoutLoggerObserver.exerciseLoggedSubject.onNext(exercise!!)
                val eventsLogger = CleverTapEventsLogger()
                eventsLogger.logWorkoutStartEvent("Workout - Start", "Library", "", "", "")
                view.finish()
            }
        }
    }

    override fun detachView() {
        context = null
        // Later view calls land on the NULL view and do nothing, while steps that use context!!
        // throw after this.
        view = ExerciseDetailContract.View.NULL
    }

    override fun onViewReady() {
        initState()
        view.showLoading()
        // Loading is hidden on both success and error so the spinner never stays up.
        disposables.add(state.initializeExerciseDetail()
                .subscribe({
                    view.hideLoading()
                }, { t ->
                    view.hideLoading()
                    Log.e(LOG_TAG, t)
                }))

    }


    private fun initState() {
        val assets = context!!.assets
        state = ExerciseState(assets)
    }

    /**
     * Returns three items in a fixed order: add to workout, toggle favourite, history. The
     * favourite title reads "remove" when the exercise is already a favourite and "add" otherwise.
     */
    internal fun createMenuOptions(exercise: ExerciseAccess): List<MenuOptionListItem> {
        val nonNullContext = context!!
        val addToFavouriteMenuItemTitle = if (exercise.isFavourite) {
            nonNullContext.getString(R.string.remove_from_favorite_item_title)
        } else {
            nonNullContext.getString(R.string.add_to_favorite_item_title)
        }
        return arrayListOf(*arrayOf(
                MenuOptionListItem(nonNullContext.getString(R.string.add_to_workout_item_title), R.drawable.add_to_workout, MenuActions.ADD_TO_WORKOUT_ACTION),
                MenuOptionListItem(addToFavouriteMenuItemTitle, R.drawable.add_to_favorite, MenuActions.CHANGE_FAVORITE_STATUS_ACTION),
                MenuOptionListItem(nonNullContext.getString(R.string.exercise_history_item_title), R.drawable.exercise_history, MenuActions.EXERCISE_HISTORY_ACTION)))
    }

    internal fun loadEquipmentArray(equipments: List<Equipment>) {
        view.loadEquipmentArray(Common.loadEquipmentArray(equipments))
    }


    /**
     * One step per description line, with the step set to the line index and the image suffix
     * advancing one letter per line. For three lines on "Squat", steps 0, 1, 2 get "Squat-a.jpg",
     * "Squat-b.jpg", "Squat-c.jpg". An empty description gives a single step numbered 1 with a
     * blank text and the "-a" image.
     */
    internal fun getStepsDetails(exerciseDesc: List<String>, exerciseName: String): ArrayList<DataExerciseStep> {
        val dataExerciseSteps = ArrayList<DataExerciseStep>()
        if (exerciseDesc.isNotEmpty()) {
            val length = exerciseDesc.size
            // Step images are suffixed with consecutive letters starting at 'a' (ASCII 97)
            var i = 97
            for (jx in 0 until length) {
                val dataExerciseStep = DataExerciseStep()
                dataExerciseStep.setStep(jx)
                dataExerciseStep.description = exerciseDesc[jx]
                dataExerciseStep.imageName = exerciseName + "-" + i.ASCIIToChar() + ".jpg"
                i += 1
                dataExerciseSteps.add(dataExerciseStep)
            }
        } else {
            val dataExerciseStep = DataExerciseStep()
            dataExerciseStep.step = 1
            dataExerciseStep.description = ""
            dataExerciseStep.imageName = "$exerciseName-a.jpg"
            dataExerciseSteps.add(dataExerciseStep)
        }
        return dataExerciseSteps
    }

    /**
     * Only asks the view to list custom workouts; the chosen workout comes back through
     * addExerciseToWorkout.
     */
    override fun onAddToWorkoutClick() {
        view.showCustomWorkouts()
    }

    override fun onExerciseHistoryClick() {
        state.onExerciseHistoryClick()
    }

    override fun onExerciseGraphClick() {

    }


    override fun onChangeFavoriteStatus() {
        state.onChangeFavoriteStatus()
    }

    override fun onLogExercise() {
        state.onLogExercise()
    }

    override fun onAddExercise() {
        state.onAddExercise()
    }

    override fun addExerciseToWorkout(workout: WorkoutDetailsDataModel) {
        state.addExerciseToWorkout(workout)
    }

    /**
     * Turns a character code into its Char, so 98 becomes 'b'.
     */
    private fun Int.ASCIIToChar(): Char = this.toChar()

    companion object {
        // The fully qualified class name, used as the tag when the detail load fails.
        val LOG_TAG: String = ExerciseDetailPresenter::class.java.name
        val FILEPATH = "http://static.images.example/app_images/img_v5.0/"
    }

}
