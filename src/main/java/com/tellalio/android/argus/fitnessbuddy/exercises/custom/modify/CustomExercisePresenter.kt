/*
 * Holds the custom exercise screen's state and drives its view. A mode set by one of the request
 * methods decides what onViewReady and onRefreshRequested draw. The form callbacks update name,
 * description, params and imgUrl, and name and params changes re-run validation. The action
 * methods write the local row through the DAO, queue upload or delete tasks only when a session
 * exists, and announce changes on TellalioEventBus; create, delete, log and add then finish the
 * screen. detachView disposes pending subscriptions and swaps in a no-op view, so calls that
 * arrive later do nothing.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify

import android.content.Context
import com.tellalio.android.argus.TellalioEventBus
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.customworkouts.repository.CustomWorkoutsRepositoryImpl
import com.tellalio.android.argus.customworkouts.tasks.UploadCustomWorkoutTask
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionBottomSheetDialogFragment.MenuActions
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.CustomExercisesMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.worker.DeleteCustomExerciseTask
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.worker.UploadCustomExerciseTask
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.CustomDBExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CustomDBExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapperImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.CustomWorkoutLoggerObserver
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.WorkoutLoggerObserver
import com.tellalio.android.argus.utils.AppContextProvider
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.workouts.workout_details.model.Params
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutExercisesDataModel
import io.reactivex.disposables.CompositeDisposable
import java.util.UUID

/**
 * Drives the custom exercise screen in one of three modes: a new exercise, editing a stored one,
 * or previewing one. Stored exercises live in the local database and are uploaded by a worker when
 * the user is signed in.
 */
class CustomExercisePresenter(
    private var view: CustomExerciseContract.View,
    private val dao: CustomDBExerciseDAO = CustomDBExerciseDAO.Default(),
    private val mapper: CustomExercisesMapper = CustomExercisesMapper.Default(),
    private val loggedMapper: LoggedExerciseMapper = LoggedExerciseMapperImpl()
) : CustomExerciseContract.Presenter {

    /**
     * NONE is the state before any request method runs; in it, onViewReady and onRefreshRequested
     * do nothing.
     */
    private enum class Mode { NONE, NEW, EDIT, PREVIEW }

    private var mode = Mode.NONE
    /**
     * The key loadExercise passes to dao.selectByRemoteId; while it is null, loadExercise returns
     * without touching anything.
     */
    private var exerciseRemoteId: String? = null
    /**
     * The row that every action except create works on; while it is null, those actions return
     * without effect.
     */
    private var exercise: CustomDBExercise? = null
    private var addExerciseToWorkout = false

    /**
     * The form's values. In NEW they start empty and null, which keeps the form invalid;
     * loadExercise copies them from the row so the edit form opens filled.
     */
    private var name = ""
    private var description = ""
    private var params: String? = null
    private var imgUrl: String? = null

    private val disposables = CompositeDisposable()

    /**
     * Looked up on each use rather than stored, so the presenter holds no Context of its own.
     */
    private val context: Context
        get() = AppContextProvider.getContext()

    override fun onNewExerciseRequested() {
        mode = Mode.NEW
    }

    override fun onEditFormRequested(exerciseRemoteId: String) {
        mode = Mode.EDIT
        this.exerciseRemoteId = exerciseRemoteId
    }

    override fun onPreviewRequested(exerciseRemoteId: String) {
        mode = Mode.PREVIEW
        this.exerciseRemoteId = exerciseRemoteId
    }

    /**
     * A passed exercise is shown as stored when the database has it, else as passed.
     */
    override fun onPreviewRequested(exercise: CustomExercise) {
        mode = Mode.PREVIEW
        exerciseRemoteId = exercise.remoteId
        // An exercise with no remote id is always mapped from the passed object; otherwise the
        // database copy wins when one is found. The form fields are not filled here, because
        // showPreview reads straight from exercise.
        this.exercise = exercise.remoteId?.let { dao.selectByRemoteId(it) } ?: mapper.map(exercise)
    }

    override fun setAddExerciseToWorkout(addExerciseToWorkout: Boolean) {
        this.addExerciseToWorkout = addExerciseToWorkout
    }

    override fun onViewReady() {
        when (mode) {
            Mode.NEW -> showNewForm()
            Mode.EDIT -> {
                // Loading comes first so that showEditForm can push the row's values into the
                // fields.
                loadExercise()
                showEditForm()
            }
            Mode.PREVIEW -> {
                // Skips the database read when onPreviewRequested(CustomExercise) has already set
                // exercise.
                if (exercise == null) loadExercise()
                showPreview()
            }
            Mode.NONE -> Unit
        }
    }

    override fun onRefreshRequested() {
        if (mode == Mode.PREVIEW || mode == Mode.EDIT) {
            loadExercise()
            if (mode == Mode.PREVIEW) showPreview() else showEditForm()
        }
    }

    private fun loadExercise() {
        val remoteId = exerciseRemoteId ?: return
        // When the database has no row, the previous exercise is kept, so a refresh of a preview
        // that was never stored still shows it; the fields change only when some exercise is
        // present.
        exercise = dao.selectByRemoteId(remoteId) ?: exercise
        exercise?.let {
            name = it.name
            // A missing description becomes "" so that the non-null form field and setDescription
            // can take it.
            description = it.description ?: ""
            params = it.params
            imgUrl = it.imgUrl
        }
    }

    private fun showNewForm() {
        view.setExerciseNameEditable(true)
        view.setDescriptionVisible(true)
        view.setDescriptionEnabled(true)
        view.setParametersVisible(true)
        view.setExerciseImagePickerEnabled(true)
        view.setSmallExerciseImageVisible(true)
        view.setBigExerciseImageVisible(false)
        view.setCreateButtonVisible(true)
        view.setSaveButtonVisible(false)
        view.setLogButtonVisible(false)
        view.setAddButtonVisible(false)
        view.setMenuVisible(false)
        // Validation runs so the create button starts disabled, since the new form has a blank
        // name and null params.
        validate()
    }

    private fun showEditForm() {
        view.setExerciseNameEditable(true)
        view.setDescriptionVisible(true)
        view.setDescriptionEnabled(true)
        view.setParametersVisible(true)
        view.setExerciseImagePickerEnabled(true)
        view.setSmallExerciseImageVisible(true)
        view.setBigExerciseImageVisible(false)
        view.setCreateButtonVisible(false)
        view.setSaveButtonVisible(true)
        view.setLogButtonVisible(false)
        view.setAddButtonVisible(false)
        view.setMenuVisible(false)
        view.setExerciseName(name)
        view.setDescription(description)
        // Optional values are pushed only when set; otherwise the view keeps its defaults.
        params?.let { view.setParamSelected(it) }
        imgUrl?.let { view.setSmallExerciseImage(it) }
        validate()
    }

    private fun showPreview() {
        // Without a loaded exercise nothing is drawn, and the view keeps the state it had.
        val shown = exercise ?: return
        view.setExerciseNameEditable(false)
        view.setExerciseName(shown.name)
        val text = shown.description ?: ""
        view.setDescription(text)
        view.setDescriptionEnabled(false)
        // An empty description hides the field in preview instead of showing a blank box.
        view.setDescriptionVisible(text.isNotEmpty())
        view.setParametersVisible(false)
        view.setExerciseImagePickerEnabled(false)
        view.setSmallExerciseImageVisible(false)
        val image = shown.imgUrl
        // For example, an imgUrl that is null or "" hides the big image and skips
        // setBigExerciseImage.
        view.setBigExerciseImageVisible(!image.isNullOrEmpty())
        if (!image.isNullOrEmpty()) view.setBigExerciseImage(image)
        view.setCreateButtonVisible(false)
        view.setSaveButtonVisible(false)
        // When picked for a workout the screen offers "add"; otherwise it offers "log".
        view.setAddButtonVisible(addExerciseToWorkout)
        view.setLogButtonVisible(!addExerciseToWorkout)
        view.setMenuVisible(true)
        // Besides making the menu visible, the preview also enables it.
        view.enableMenu()
        view.displayFavoriteStatus(shown.isFavourite)
    }

    override fun onNameEntered(name: String) {
        this.name = name
        validate()
    }

    override fun onDescriptionEntered(description: String) {
        // The description does not affect validity, so no validate call is needed; the same holds
        // for onImageChanged.
        this.description = description
    }

    override fun onParamSelected(params: String?) {
        this.params = params
        validate()
    }

    override fun onImageChanged(imgUrl: String) {
        this.imgUrl = imgUrl
    }

    /** A name and a choice of parameters are required. */
    private fun isValid() = name.isNotBlank() && !params.isNullOrEmpty()

    /**
     * Both buttons get the same state, and each form shows only one of them.
     */
    private fun validate() {
        view.setCreateButtonEnabled(isValid())
        view.setSaveButtonEnabled(isValid())
    }

    override fun onCreateExercise() {
        // Validity is re-checked in case the button was triggered while disabled, which also makes
        // params!! below non-null.
        if (!isValid()) return
        val now = System.currentTimeMillis()
        val created = CustomDBExercise().apply {
            // A new random UUID string is the remote id, giving the row a key for selectByRemoteId
            // and for the upload task.
            remoteId = UUID.randomUUID().toString()
            name = this@CustomExercisePresenter.name.trim()
            description = this@CustomExercisePresenter.description
            params = this@CustomExercisePresenter.params!!
            imgUrl = this@CustomExercisePresenter.imgUrl
            type = TYPE_CUSTOM
            timestamp = now
            version = 1
        }
        // The row is written first; upload then only queues a task with the remote id, passing
        // edit = false for a new exercise.
        dao.insertAll(listOf(created))
        upload(created.remoteId!!, false)
        TellalioEventBus.exerciseUpdated(context)
        view.finish()
    }

    override fun onEditExercise() {
        // Unlike create, saving an edit does not finish the screen.
        val edited = exercise ?: return
        if (!isValid()) return
        edited.name = name.trim()
        edited.description = description
        edited.params = params!!
        // imageTimestamp moves only when the picture changed, so saving with the same imgUrl
        // leaves it as it was, while timestamp moves on every save.
        if (imgUrl != edited.imgUrl) {
            edited.imgUrl = imgUrl
            edited.imageTimestamp = System.currentTimeMillis()
        }
        edited.timestamp = System.currentTimeMillis()
        dao.update(edited)
        // A row without a remote id is updated locally but never queued for upload.
        edited.remoteId?.let { upload(it, true) }
        TellalioEventBus.exerciseUpdated(context)
    }

    private fun upload(remoteId: String, edit: Boolean) {
        // Without a session nothing is queued, and the change is kept only in the local database.
        if (SessionController.getDefaultSession() != null) {
            UploadCustomExerciseTask.start(remoteId, edit)
        }
    }

    /**
     * Deletes the local row; an exercise the server knows (id above 0) is deleted there too.
     */
    override fun onDeleteExercise() {
        val deleted = exercise ?: return
        dao.delete(deleted)
        // The local row is removed whatever the session state. The server task is keyed by the
        // numeric id, not by the remote id.
        if (deleted.id > 0 && SessionController.getDefaultSession() != null) {
            DeleteCustomExerciseTask.start(deleted.id)
        }
        TellalioEventBus.exerciseUpdated(context)
        view.finish()
    }

    override fun onLogExercise() {
        val logged = exercise ?: return
        // The usage write is asynchronous and its errors are only logged; the subscription is held
        // in disposables so that detachView can cancel it.
        logged.remoteId?.let { disposables.add(dao.logExerciseUsage(it).subscribe({}, logOnError)) }
        // The logger receives the exercise converted back to its transport form by mapper.unmap.
        WorkoutLoggerObserver.customExerciseLoggedSubject.onNext(mapper.unmap(logged))
        view.finish()
    }

    override fun onAddExercise() {
        val added = exercise ?: return
        // The exercise is sent to the workout builder as a one-item selection in logged form.
        CustomWorkoutLoggerObserver.exercisesSelected(listOf(loggedMapper.mapToLogged(mapper.unmap(added))))
        view.finish()
    }

    /**
     * Items: 0 add to workout, 1 favourite, 2 history, 4 edit, 5 delete.
     */
    override fun onMenuRequested() {
        val shown = exercise ?: return
        // The favourite entry's title matches the current state: remove when it is a favourite,
        // add when it is not.
        val favouriteTitle = if (shown.isFavourite) {
            context.getString(R.string.remove_from_favorite_item_title)
        } else {
            context.getString(R.string.add_to_favorite_item_title)
        }
        view.showMenuItems(listOf(
            MenuOptionListItem(context.getString(R.string.add_to_workout_item_title), R.drawable.add_to_workout, MenuActions.ADD_TO_WORKOUT_ACTION),
            MenuOptionListItem(favouriteTitle, R.drawable.add_to_favorite, MenuActions.CHANGE_FAVORITE_STATUS_ACTION),
            MenuOptionListItem(context.getString(R.string.exercise_history_item_title), R.drawable.exercise_history, MenuActions.EXERCISE_HISTORY_ACTION),
            MenuOptionListItem(context.getString(R.string.fb_custom_exercise_edit), R.drawable.edit_exercise, MenuActions.EDIT_EXERCISE),
            MenuOptionListItem(context.getString(R.string.common_delete), R.drawable.delete_exercise, MenuActions.DELETE_EXERCISE)
        ))
    }

    override fun onAddToWorkoutClick() {
        view.showCustomWorkouts()
    }

    /**
     * Appends this exercise, with one planned set per logged series, to the workout and saves it.
     */
    override fun addExerciseToWorkout(workout: WorkoutDetailsDataModel) {
        val added = exercise ?: return
        val logged = loggedMapper.mapToLogged(mapper.unmap(added))
        // An exercise with no series still gets one empty series, so its workout entry carries at
        // least one Params.
        if (logged.isSeriesEmpty()) logged.addEmptySeries()
        val exercises = ArrayList<WorkoutExercisesDataModel>()
        // A null workoutExercises list starts the copy empty.
        workout.workoutExercises?.let { exercises.addAll(it) }
        exercises.add(WorkoutExercisesDataModel().apply {
            workoutUUID = workout.workoutUUID
            exerciseType = "custom_exercise"
            exerciseId = logged.id
            exerciseRemoteId = logged.exercise_remoteid
            // exercises.size is read before this entry is added, so with 3 existing exercises the
            // new one gets "3" and goes last in zero-based order.
            sortOrder = exercises.size.toString()
            minCompatibleVersion = 1
            version = 1
            type = "workout_exercises"
            // One Params per logged series, copying its duration, rest and reps.
            params = logged.loggedSeries.map { series ->
                Params().apply {
                    type = "params"
                    duration = series.duration
                    rest = series.rest
                    reps = series.reps
                }
            }
        })
        workout.workoutExercises = exercises
        // The workout returned by editWorkout supplies the localId for the upload; no upload is
        // queued without a session or without that id.
        val saved = CustomWorkoutsRepositoryImpl().editWorkout(workout)
        if (SessionController.getDefaultSession() != null) {
            saved.localId?.let { UploadCustomWorkoutTask.start(it, true) }
        }
        TellalioEventBus.customWorkoutsUpdated(context)
    }

    override fun onChangeFavouritesStatus() {
        val shown = exercise ?: return
        shown.isFavourite = !shown.isFavourite
        // Only a row with a positive primaryKey is written; otherwise the flip stays in memory for
        // this screen.
        if (shown.primaryKey > 0) dao.update(shown)
        view.displayFavoriteStatus(shown.isFavourite)
        TellalioEventBus.exerciseUpdated(context)
    }

    override fun onExerciseHistoryClick() {
        // History is opened by the numeric id, not by the remote id.
        exercise?.let { view.displayExerciseHistory(it.id) }
    }

    override fun onExerciseGraphClick() {
    }

    override fun onNavigateToEdit(context: Context) {
        // Editing needs a remote id, so an exercise without one does not navigate.
        exercise?.remoteId?.let { CustomExerciseActivity.startForEdit(context, it) }
    }

    override fun detachView() {
        // After dispose, the CompositeDisposable disposes anything added later at once, so this
        // presenter is not meant to be attached to a view again.
        disposables.dispose()
        view = NULL_VIEW
    }

    companion object {
        /**
         * The type written to every exercise created here.
         */
        private const val TYPE_CUSTOM = "Custom"

        /**
         * Every method has an empty body, so view calls made after detachView have no effect.
         */
        private val NULL_VIEW = object : CustomExerciseContract.View {
            override fun setExerciseName(name: String) {}
            override fun setDescription(description: String) {}
            override fun setParamSelected(params: String) {}
            override fun setParametersVisible(visible: Boolean) {}
            override fun setCreateButtonVisible(visible: Boolean) {}
            override fun setCreateButtonEnabled(enabled: Boolean) {}
            override fun setExerciseNameEditable(enabled: Boolean) {}
            override fun setDescriptionEnabled(enabled: Boolean) {}
            override fun setDescriptionVisible(visible: Boolean) {}
            override fun setExerciseImagePickerEnabled(enabled: Boolean) {}
            override fun setMenuVisible(visible: Boolean) {}
            override fun setLogButtonVisible(visible: Boolean) {}
            override fun setAddButtonVisible(visible: Boolean) {}
            override fun setSaveButtonVisible(visible: Boolean) {}
            override fun setSaveButtonEnabled(enabled: Boolean) {}
            override fun setSmallExerciseImageVisible(visible: Boolean) {}
            override fun setBigExerciseImageVisible(visible: Boolean) {}
            override fun setSmallExerciseImage(imgUrl: String) {}
            override fun setBigExerciseImage(imgUrl: String) {}
            override fun enableMenu() {}
            override fun showMenuItems(menu: List<MenuOptionListItem>) {}
            override fun displayFavoriteStatus(isFavorite: Boolean) {}
            override fun displayExerciseHistory(exerciseId: Long) {}
            override fun showCustomWorkouts() {}
            override fun finish() {}
        }
    }
}
