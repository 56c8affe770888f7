/*
 * Runs the screen for creating, editing or previewing a custom workout. onViewReady builds the
 * exercise reader, starts the profile lookup and listens for logged exercises. One of
 * setupForNewWorkout, setupForEdit or setupForPreview then creates or loads the workout model.
 * Exercises are shown once both the profile and the workout exist, whichever arrives last. Edits
 * emit on changesSubject, which sets hasChanges so exiting asks for confirmation. Saving either
 * rewrites an existing workout or first stores a logged workout and then creates a new one,
 * uploading only when a session exists.
 */
package com.tellalio.android.argus.customworkouts

import android.content.Context

import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.SchedulersHelper
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepository
import com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepositoryImpl
import com.tellalio.android.argus.customworkouts.tasks.DeleteCustomWorkoutTask
import com.tellalio.android.argus.customworkouts.tasks.UploadCustomWorkoutTask
import com.tellalio.android.argus.dataSource.ExercisesDataSource
import com.tellalio.android.argus.dataSource.ExercisesDataSourceImpl
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.fitnessbuddy.exercise_details.ExerciseDetailsActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.CustomExercisesMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify.CustomExerciseActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff.ExerciseImageUrlGenerator
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.LoggedWorkoutDataSource
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedWorkout
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapperImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.CustomWorkoutLoggerObserver
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.WorkoutLoggerObserver
import com.tellalio.android.argus.fitnessbuddy.main.FitnessBuddyMainActivity
import com.tellalio.android.argus.utils.Common
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutExercisesDataModel

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.Subject

import java.util.Locale
import java.util.UUID

/**
 * context is set to null in detachView, so every context!! below throws if it runs after detach.
 */
class CustomWorkoutPresenter(private var view: CustomWorkoutContract.View, private var context: Context?) : CustomWorkoutContract.Presenter, UserProfileRetriever.UserRetrieveListener {

    companion object {
        private const val LOG_TAG = "CustomWorkoutsPresenter"
    }


    /**
     * The profile result comes back through onRetrieved, because onViewReady registers this
     * presenter as the listener.
     */
    private val retriever = UserProfileRetriever()

    /**
     * Holds every subscription made here; detachView clears it so no callback reaches a detached
     * view.
     */
    private val disposables = CompositeDisposable()

    /**
     * Passed to the workout reader; the separate mapper field below maps adapter items.
     */
    private val loggedMapper: LoggedExerciseMapper = LoggedExerciseMapperImpl()
    private val exercisesMapper = CustomExercisesMapper.Default()
    /**
     * Shared by the workout reader and addImageUrl, which looks up custom exercise images by
     * remote id.
     */
    private var customExercisesDao = CustomDBExerciseDAO.Default()

    /**
     * Both are assigned in onViewReady; calling mapExercises before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var storage: ExercisesDataSource
    private lateinit var workoutReader: WorkoutReader
    private val repo: CustomWorkoutsRepository = CustomWorkoutsRepositoryImpl()

    /**
     * Assigned only in startMonitoringChanges; calling stopMonitoringChanges before it throws.
     */
    private lateinit var changesMonitorDisposable: Disposable

    /**
     * edit picks the rewrite path in onDataValidated; preview makes onRetrieved load images
     * instead of showing editable exercises.
     */
    private var edit = false
    private var preview = false

    /**
     * Stays null until startMonitoringChanges, so earlier edits are not recorded as changes
     * because of the safe calls.
     */
    private var changesSubject: Subject<String>? = null
    /**
     * Set to true by any emission and never reset in this class.
     */
    private var hasChanges = false


    /**
     * These four analytics lists are filled by fetchExerciseDetail and sent in storeLoggedWorkout;
     * nothing clears them.
     */
    private var muscleArray: ArrayList<String> = ArrayList()
    private var equipmentArray: ArrayList<String> = ArrayList()
    private val exercisesName = ArrayList<String>()
    private val primaryMuscleIDS = ArrayList<String>()
    private lateinit var cleverTapEventsHelper:  CleverTapEventsLogger
    private val mapper: LoggedExerciseMapper = LoggedExerciseMapperImpl()

    private var profile: UserProfile? = null
    /**
     * Holds the exercise most recently looked up in fetchExerciseDetail, overwritten on each loop
     * pass.
     */
    private var exercise: Exercise? = null
    private val loggedWorkoutDatasource: LoggedWorkoutDataSource = LoggedWorkoutDataSource.Default()


    /**
     * onRetrieved checks isInitialized on this, because the profile can arrive before any setup
     * method runs.
     */
    internal lateinit var workout: WorkoutDetailsDataModel

    override fun onViewReady() {

        val assets = context!!.assets
        storage = ExercisesDataSourceImpl(assets)
        workoutReader = LegacyWorkoutReaderImpl(storage, customExercisesDao, exercisesMapper, loggedMapper)


        // The listener is registered before the lookup starts so that the result reaches
        // onRetrieved.
        retriever.setRetrieveListener(this)
        retriever.retrieveFromProfileRepository()
        // storeLoggedWorkout uses this helper, so saving a new workout requires onViewReady to
        // have run.
        cleverTapEventsHelper = CleverTapEventsLogger()


        //Subscribe to Exercise Logged
        disposables.add(CustomWorkoutLoggerObserver.exerciseLoggedSubject
                .subscribe( { exercises ->

                    exercises.forEach { exercise ->
                        if (exercise.isSeriesEmpty()) {
                            // Exercises with no series get an empty one added before they are
                            // mapped into the adapter.
                            exercise.addEmptySeries()
                        }
                    }

                    // Converts the logged exercises for the adapter, appends them and counts the
                    // addition as an unsaved change.
                    val workoutLoggerExercises  = mapper.mapToWorkoutLoggerExercises(exercises)
                    view.addExercisesToAdapter(workoutLoggerExercises)
                    view.exercisesChanged()
                    changesSubject?.onNext("")
                }, logOnError))

    }

    override fun onNameChanged(name: String) {
        // Comparing first means setting the same name again does not mark the workout as changed.
        if (workout.workoutName != name) {
            changesSubject?.onNext("")
        }
        workout.workoutName = name
    }

    override fun onDescriptionChanged(description: String) {
        if (workout.workoutDescription != description) {
            changesSubject?.onNext("")
        }
        workout.workoutDescription = description
    }

    override fun setupForNewWorkout() {

        workout = WorkoutDetailsDataModel()
        // A new workout gets a random UUID, which handleCreateWorkout later uses to unmap the
        // adapter exercises.
        workout.workoutUUID = UUID.randomUUID().toString()
        // With version 1, mapExercises takes the readExercises path instead of the legacy reader.
        workout.setMinCompatibleVersion(1)
        // The profile may have arrived already (onRetrieved then found no workout to show).
        profile?.let {
            view.showExercises(mapExercises(workout), it)
        }
    }

    override fun setupForEdit(workoutId: Long) {

        edit = true

        disposables.add(Single.fromCallable {
            // A missing id becomes an error, so the error branch closes the screen.
            repo.getWorkoutById(workoutId) ?: throw RuntimeException("Missing workout with id: $workoutId")
        }
                .compose(SchedulersHelper.ioSingle())
                .subscribe({ firstWorkout ->

                    workout = firstWorkout
                    // This is set before mapExercises runs below, so an edited workout is always
                    // read through readExercises.
                    workout.setMinCompatibleVersion(1)

                    view.setWorkoutName(workout.workoutName)
                    view.showWorkoutImage(workout.imageUrl)
                    view.showWorkoutDescription(workout.workoutDescription, false)
                    profile?.let {
                        view.showExercises(mapExercises(workout), it)
                    }
                    view.setupTextWatchers()


                }, { e ->
                    (e as java.lang.Throwable).printStackTrace()
                    // Any load failure closes the screen.
                    view.finish()
                }))
    }

    override fun onExitRequested() {
        if (hasChanges) {
            view.showExitConfirmation()
        } else {
            view.finish()
        }
    }

    override fun setupForPreview(workoutId: Long) {

        preview = true

        // Loads the workout like setupForEdit, but keeps the stored version and shows everything
        // read-only.
        disposables.add(Single.fromCallable {
            repo.getWorkoutById(workoutId) ?: throw RuntimeException("Missing workout with id: $workoutId")
        }
                .compose(SchedulersHelper.ioSingle())
                .subscribe({ firstWorkout ->

                    workout = firstWorkout

                    view.setWorkoutName(workout.workoutName)
                    view.showWorkoutImage(workout.imageUrl)
                    view.showWorkoutDescription(workout.workoutDescription, true)
                    profile?.let {
                        // The preview list is shown only after image URLs are filled in on the io
                        // scheduler.
                        getExerciseImages(mapExercises(workout).toMutableList(), it)
                    }
                    view.setReadonly(true)

                }, { e ->
                    Log.e(LOG_TAG, e)

                    view.finish()
                }))
    }

    override fun onImageChanged(imgUrl: String?) {
        // Always counted as a change; the clear button shows only when a URL is present.
        workout.workoutImageUrl = imgUrl
        view.setImageClearVisible(!TextUtils.isEmpty(imgUrl))
        view.showWorkoutImage(imgUrl)
        changesSubject?.onNext("")
    }

    /**
     * Performs legacy and regular mapping according to minimum compatible version
     */
    private fun mapExercises(workout: WorkoutDetailsDataModel): List<LoggedExerciseAccess> {
        // For example, a version of null or 0 goes to readLegacyWorkoutExercise, while 1 or 2 goes
        // to readExercises.
        val minVersion = workout.minCompatibleVersion
        return if (minVersion != null && minVersion >= 1) {
            workoutReader.readExercises(workout)
        } else {
            Log.d(LOG_TAG, "Its a legacy workout!")
            workoutReader.readLegacyWorkoutExercise(workout)
        }

    }

    override fun onSave() {

        // The name is checked first, so a workout with no name and no exercises shows only the
        // empty-name message.
        if (TextUtils.isEmpty(workout.workoutName)) {
            view.showEmptyNameMessage()
        } else if (view.getAdapterExercises().isEmpty()) {
            view.showMissingExercisesMessage()
        } else {
            onDataValidated()
        }
    }

    override fun startMonitoringChanges(changesSubject: Subject<String>) {
        this.changesSubject = changesSubject
        // The emitted value is ignored; any emission marks the workout as changed.
        changesMonitorDisposable = changesSubject.subscribe({ hasChanges = true }, logOnError)
        disposables.add(changesMonitorDisposable)
    }

    override fun stopMonitoringChanges() {
        // Removing the disposable from the composite also disposes it, so later emissions no
        // longer set hasChanges. A value already set stays as it was.
        disposables.remove(changesMonitorDisposable)
    }

    private fun onDataValidated() {

        if (edit) {

            handleEditWorkout()

        } else {

            handleCreateWorkout()

        }


    }

    //region Edit workout
    private fun handleEditWorkout() {
        val adapterExercises = view.getAdapterExercises()

        // Adapter exercises are converted into workout exercises keyed by the workout UUID, then
        // saved synchronously on the calling thread.
        workout.workoutExercises = mapper.unmapExercises(adapterExercises, workout.workoutUUID)
        val updated = repo.editWorkout(workout)
        // An upload is queued only when a default session exists; the local edit is kept either
        // way.
        if (SessionController.getDefaultSession() != null) {
            UploadCustomWorkoutTask.start(updated.localId, true)
        }
        view.finish()
        TellalioEventBus.customWorkoutsUpdated(context!!)
    }
    //endregion

    //region Create workout
    private fun handleCreateWorkout() {
        val adapterExercises = view.getAdapterExercises()

        workout.workoutExercises = mapper.unmapExercises(adapterExercises, workout.workoutUUID)
        // This fills the analytics lists, which keep growing across calls.
        fetchExerciseDetail(workout.workoutExercises as List<WorkoutExercisesDataModel>)

        // Each adapter item is cast to LoggedExercise; any other type throws ClassCastException.
        val loggedExercises : List<LoggedExercise> = view.getAdapterExercises().map { exercise -> exercise as LoggedExercise }

        val loggedWorkout = LoggedWorkout()
        loggedWorkout.addSets(loggedExercises)
        storeLoggedWorkout(loggedWorkout)
    }

    private fun storeLoggedWorkout(loggedWorkout: LoggedWorkout) {
        // The workout is created only after the logged workout is stored. If storing fails, the
        // error is only logged and the screen stays open.
        disposables.add(loggedWorkoutDatasource.updateOrInsert(loggedWorkout)
                .compose(SchedulersHelper.computingCompletable())
                .subscribe({
                    // Sends the accumulated analytics lists before the repository creates the
                    // workout.
                    cleverTapEventsHelper.logCreateCustomWorkoutEvent("Create Custom Workout", exercisesName,
                            equipmentArray, muscleArray, primaryMuscleIDS)
                    val newWorkout = repo.createWorkout(workout)
                    if (SessionController.getDefaultSession() != null) {
                        UploadCustomWorkoutTask.start(newWorkout)
                    }
                    TellalioEventBus.customWorkoutsUpdated(context!!)
                    view.finish()
                }, { Log.e(it) }))
    }

    private fun fetchExerciseDetail(workoutExercises: List<WorkoutExercisesDataModel>) {
        // For each workout exercise, a new data source looks it up by numeric id, and ids that are
        // not found are skipped. For example, two found exercises add two names and two primary
        // muscle ids.
        for (i in workoutExercises.indices) {
            val assets = context!!.assets
            val db = ExercisesDataSourceImpl(assets)
            exercise = db.selectById(workoutExercises[i].exerciseId.toLong())

            if (exercise != null) {
                val equipmentCategories = exercise!!.selectEquipmentCategories()
                equipmentArray.addAll(Common.loadEquipmentArray(equipmentCategories))
                val otherMuscles = exercise!!.selectOtherMuscles()

                for (k in otherMuscles.indices) {
                    val muscle = otherMuscles[k]
                            .value
                    if (muscle != null && muscle.isNotEmpty()) {
                        // Empty or null muscle names are skipped, and the rest are uppercased with
                        // the default locale.
                        muscleArray.add(muscle.uppercase(Locale.getDefault()))
                    }
                }

                exercisesName.add(exercise!!.name)
                // Throws if a found exercise has no primary muscle.
                primaryMuscleIDS.add(exercise!!.primaryMuscle!!)


            }
        }
    }
    //endregion


    override fun onRetrieved(userProfile: UserProfile) {
        // The profile is stored even when no workout exists yet, so a later setup method can use
        // it.
        profile = userProfile
        if (!this::workout.isInitialized) {
            return
        }
        if (preview) {
            getExerciseImages(mapExercises(workout), userProfile)
        } else {
            view.showExercises(mapExercises(workout), userProfile)
        }
    }

    private fun getExerciseImages(exercises: List<LoggedExerciseAccess>, userProfile: UserProfile) {
        // Each exercise gets its image URL on the io scheduler, and the results are gathered into
        // one list for the preview.
        disposables.add(Observable.fromIterable(exercises)
                .map { addImageUrl(it) }
                .toList()
                .compose(SchedulersHelper.ioSingle())
                .subscribe({
                    view.showPreviewExercises(it, userProfile)
                }, { throwable -> (throwable as java.lang.Throwable).printStackTrace() }))
    }

    private fun addImageUrl(logged: LoggedExerciseAccess): LoggedExerciseAccess {
        if (logged.isCustom) {
            // Throws if a custom exercise has no remote id. If no stored custom exercise matches,
            // the existing imgUrl is kept.
            val customExercise = customExercisesDao.selectByRemoteId(logged.exercise_remoteid!!)
            if (customExercise != null) {
                logged.imgUrl = customExercise.imgUrl
            }
        } else {
            // For built-in exercises, the URL is built from the exercise name.
            logged.imgUrl = ExerciseImageUrlGenerator.buildImageUrl(logged.name)
        }

        return logged
    }

    override fun onNewExercise() {
        FitnessBuddyMainActivity.start(context!!, "Select")
    }

    override fun detachView() {
        // Clearing cancels pending loads and saves, and the null view absorbs calls made after
        // detach.
        disposables.clear()
        view = CustomWorkoutContract.View.NULL
        context = null
    }

    override fun onWorkoutIdRequested(): Long {
        return workout.getLocalId()
    }

    override fun onDeleteWorkout() {
        // The local copy is deleted first; a remote delete is queued only for a positive
        // backendId.
        repo.deleteWorkout(workout)
        if (workout.backendId > 0) {
            DeleteCustomWorkoutTask.start(workout.backendId)
        }
        TellalioEventBus.customWorkoutsUpdated(context!!)
    }

    override fun onStartWorkout() {
        // Sends a copy of the current adapter list, so later adapter changes do not affect what
        // was sent.
        WorkoutLoggerObserver.mappedExerciseLoggedSubject.onNext(view.getAdapterExercises().toList())
    }

    override fun onExerciseRequested(exerciseId: String, custom: Boolean) {
        if (custom) {
            CustomExerciseActivity.startForPreview(context!!, exerciseId)
        } else {
            // A built-in exercise id must be numeric, otherwise toLong throws
            // NumberFormatException.
            ExerciseDetailsActivity.start(context!!, exerciseId.toLong(), false, true)
        }
    }
}
