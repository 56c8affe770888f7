/*
 * Shows a custom exercise screen in one of three modes picked from intent extras: creating a new
 * exercise, previewing an existing one, or editing one. The activity is the passive view for
 * CustomExercisePresenter. It forwards user input to the presenter: name and description text, the
 * parameter choice, button taps, menu picks and picked images. The presenter drives the screen
 * back through the view methods, which mostly toggle visibility, enabled state, text and images.
 * While the screen exists, a local "exercise_updated" broadcast asks the presenter to refresh, and
 * the companion starters write the extras that setupInitialParams reads.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.tellalio.android.argus.common.ToolbarActivity
import com.tellalio.android.argus.customworkouts.CustomWorkoutListDialog
import com.tellalio.android.argus.exercise.ExerciseHistoryActivity
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.common.ExerciseFavoriteStatusView
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionBottomSheetDialogFragment
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionBottomSheetDialogFragment.MenuActions
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionListItem
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.model.CustomExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff.WorkoutImageLoader
import com.tellalio.android.argus.permissions.IfGrantedThen
import com.tellalio.android.argus.permissions.IfNotGrantedThen
import com.tellalio.android.argus.permissions.Permissions
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.settings.PictureProvider
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.argus.view.CheckableTextWithIcon
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.jakewharton.rxbinding2.widget.RxTextView

import hell.layouts.CheckablesGroup

import java.io.File

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

class CustomExerciseActivity : ToolbarActivity(), CustomExerciseContract.View, MenuOptionBottomSheetDialogFragment.Listener {

    /**
     * Created in onCreate with this activity as its view and detached in onDestroy. Every listener
     * and callback below calls it, so it must be assigned before any of them can fire.
     */
    private lateinit var presenter: CustomExercisePresenter

    /**
     * Favorite state is delegated to this reporter. It is assigned in onCreate before
     * presenter.onViewReady runs.
     */
    private lateinit var statusReporter: CanDisplayFavorite

    /**
     * One instance is kept for the whole activity because the photo dialog is started through it
     * and the result comes back through it again in onActivityResult.
     */
    private val pictureProvider = PictureProvider()

    // Parameter checkbox id -> parameter ids understood by the presenter
    private val paramsMapping = mapOf(
        R.id.customExerciseParamWeightAndRepetition to "1|2",
        R.id.customExerciseParamDuration to "8",
        R.id.customExerciseParamRepetition to "2",
        R.id.customExerciseParamWeightAndDuration to "1|8"
    )

    private lateinit var dialogUtils: DialogUtils

    /**
     * Registered in onCreate and unregistered in onDestroy, so refreshes only reach the presenter
     * between those two calls. The action is checked again here even though the IntentFilter
     * already limits it to the same string.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "exercise_updated") {
                presenter.onRefreshRequested()
            }
        }
    }

    override fun displayExerciseHistory(exerciseId: Long) {
        startActivity(Intent(this, ExerciseHistoryActivity::class.java).putExtra("exercise_id", exerciseId))
    }

    /**
     * Order matters here. The presenter is created before setupListeners because RxTextView text
     * change streams emit the field's current text as soon as they are subscribed. That emission
     * reaches the presenter immediately, and an unassigned lateinit presenter would throw. The
     * mode setup runs before onViewReady, so the presenter already knows the mode when it is told
     * the view is ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_create_exercise)

        presenter = CustomExercisePresenter(this)
        dialogUtils = DialogUtils(this)

        setupListeners()
        setupInitialParams()
        statusReporter = ExerciseFavoriteStatusView(this)

        setupImagePicker()

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("exercise_updated"))

        presenter.onViewReady()
    }

    /**
     * Tapping the small image first asks for the picture permission preset. If it is refused
     * nothing happens. If it is granted the photo dialog opens with a fixed title and no
     * completion callback, and the picked image comes back through onActivityResult.
     */
    private fun setupImagePicker() {
        findViewById<ImageView>(R.id.customExerciseSmallImage).setOnClickListener {
            PermissionsHandler.withContextOf(this)
                .tryToObtain(
                    Permissions.Preset.SETTING_PICTURES,
                    IfGrantedThen { showTakePhotoDialog("Add picture", null) },
                    IfNotGrantedThen.DO_NOTHING
                )
        }
    }

    private fun showTakePhotoDialog(title: String?, onPictureTaken: Runnable?) {
        pictureProvider.showTakePhotoDialog(this, title, 4, onPictureTaken)
    }

    /**
     * The extras are checked in a fixed order, so CREATE_NEW wins over PREVIEW and PREVIEW wins
     * over EDIT. If none is set, no toolbar title is set up and the presenter gets no mode request
     * at all. Edit mode throws when the remote id extra is missing.
     */
    private fun setupInitialParams() {
        if (intent.getBooleanExtra(CREATE_NEW, false)) {
            setupToolbar(getString(R.string.fb_custom_exercises_create_new))
            presenter.onNewExerciseRequested()
        } else if (intent.getBooleanExtra(PREVIEW, false)) {
            // The add-to-workout flag is handed over before the preview is requested, so the
            // presenter already has it when it lays out the preview.
            presenter.setAddExerciseToWorkout(intent.getBooleanExtra(ADD_EXERCISE_TO_WORKOUT, false))
            setupPreview()
            setupToolbar("")
            hideKeyboard()
        } else if (intent.getBooleanExtra(EDIT, false)) {
            val exerciseId = intent.getStringExtra(EXERCISE_REMOTE_ID) ?: throw RuntimeException("Missing exercise remoteId")

            setupToolbar(getString(R.string.fb_custom_exercise_edit))
            presenter.onEditFormRequested(exerciseId)
        }
    }

    /**
     * Matches the presenter's parameter string exactly against the mapping values and checks the
     * first matching item. For example, "1|8" checks customExerciseParamWeightAndDuration. A
     * string with no exact match, such as "8|1", checks nothing and leaves the current selection
     * alone.
     */
    override fun setParamSelected(params: String) {
        paramsMapping.forEach { (resourceId, paramString) ->
            if (paramString == params) {
                findViewById<CheckableTextWithIcon>(resourceId).setChecked(true)
                return
            }
        }
    }

    /**
     * The workout is passed to the presenter first. Then a confirmation that cannot be cancelled
     * is shown and can only be closed with OK. Cancelling the workout list does nothing.
     */
    override fun showCustomWorkouts() {
        CustomWorkoutListDialog().apply {
            listener = (object: CustomWorkoutListDialog.IWorkoutDialogueResult {
                override fun onAdd(workout: WorkoutDetailsDataModel) {
                    presenter.addExerciseToWorkout(workout)

                    val builder = AlertDialog.Builder(this@CustomExerciseActivity)
                        builder.setMessage(R.string.fb_exercise_added_to_workout)
                            .setCancelable(false)
                            .setPositiveButton(R.string.action_ok) { dialog, _ ->
                                dialog.dismiss()
                            }
                        builder.create().show()
                    }

                override fun onCancel() {
                }
            })
        }.show(supportFragmentManager, "")
    }

    /**
     * Makes the toolbar focusable, including in touch mode, so it can hold focus in preview mode.
     */
    private fun hideKeyboard() {
        toolbar.isFocusable = true
        toolbar.isFocusableInTouchMode = true
    }

    /**
     * A serialized CustomExercise extra is preferred. Only when it is absent is the remote id
     * used, and if both are missing this throws. For example, startForPreview with a null id and
     * no exercise extra ends here with IllegalArgumentException.
     */
    private fun setupPreview() {
        val exercise = intent.getSerializableExtra(EXERCISE) as CustomExercise?
        if (exercise == null) {
            val exerciseRemoteId = intent.getStringExtra(EXERCISE_REMOTE_ID) ?: throw IllegalArgumentException("Missing both exercise and exercise id for requesting preview")
            presenter.onPreviewRequested(exerciseRemoteId)
        } else {
            presenter.onPreviewRequested(exercise)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        pictureProvider.onActivityResult(this, requestCode, resultCode, data, object : DefaultCallback() {
            override fun onImagePicked(imageFile: File?, source: EasyImage.ImageSource?, type: Int) {
                if (imageFile != null) {
                    val imgUri = Uri.fromFile(imageFile).toString()
                    WorkoutImageLoader.loadExerciseImage(findViewById<ImageView>(R.id.customExerciseSmallImage), imgUri, this@CustomExerciseActivity)
                    presenter.onImageChanged(imgUri)
                }
            }
        })
    }

    private fun setupListeners() {
        findViewById<AppCompatButton>(R.id.customExerciseCreateButton).setOnClickListener { presenter.onCreateExercise() }
        // Turns the checked view id into the presenter's parameter string. An id missing from
        // paramsMapping is passed on as null.
        findViewById<CheckablesGroup>(R.id.customExerciseparamsCheckableGroup).setOnItemCheckedChangeListener(object : CheckablesGroup.OnItemCheckedChangeListener {
            override fun onCheckedChanged(parent: CheckablesGroup?, checkedId: Int) {
                presenter.onParamSelected(paramsMapping[checkedId])
            }
        })
        findViewById<AppCompatButton>(R.id.customExerciseLogButton).setOnClickListener { presenter.onLogExercise() }

        RxTextView.textChangeEvents(findViewById<AppCompatEditText>(R.id.customExerciseName)).subscribe({ presenter.onNameEntered(it.text().toString()) }, logOnError)
        RxTextView.textChangeEvents(findViewById<AppCompatEditText>(R.id.customExcerciseDescription)).subscribe({ presenter.onDescriptionEntered(it.text().toString()) }, logOnError)

        // finish is called right after onEditExercise without waiting for any result, so the
        // screen closes whatever the edit call does.
        findViewById<AppCompatButton>(R.id.customExerciseSaveButton).setOnClickListener {
            presenter.onEditExercise()
            finish()
        }
        findViewById<AppCompatButton>(R.id.customExerciseAddButton).setOnClickListener { presenter.onAddExercise() }
    }

    /**
     * Sets the title, then replaces the navigation icon with the back arrow tinted by SRC_IN. The
     * same main text color is used for all three states passed to the helper.
     */
    private fun setupToolbar(title: String) {
        setupActionBar(title)

        val tintDrawableHelper = TintDrawableHelper(this)
        val color = ContextCompat.getColor(this, R.color.fitnessbuddy_main_text_color)
        val drawable = tintDrawableHelper.getToolbarDrawable(color, color, color, R.drawable.abc_ic_ab_back_material, PorterDuff.Mode.SRC_IN)
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = drawable
    }

    /**
     * Unregisters the receiver and detaches the presenter before the superclass teardown, so no
     * refresh reaches a presenter that is being torn down.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        presenter.detachView()
        super.onDestroy()
    }

    override fun setExerciseName(name: String) {
        findViewById<AppCompatEditText>(R.id.customExerciseName).setText(name)
    }

    override fun setDescription(description: String) {
        findViewById<AppCompatEditText>(R.id.customExcerciseDescription).setText(description)
    }

    override fun setParametersVisible(visible: Boolean) {
        findViewById<XMLTypefaceTextView>(R.id.customExerciseParamsTitle).visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<CheckablesGroup>(R.id.customExerciseparamsCheckableGroup).visibility = if(visible) View.VISIBLE else View.GONE
    }

    override fun setCreateButtonVisible(visible: Boolean) {
        findViewById<AppCompatButton>(R.id.customExerciseCreateButton).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setCreateButtonEnabled(enabled: Boolean) {
        findViewById<AppCompatButton>(R.id.customExerciseCreateButton).isEnabled = enabled
    }

    override fun setExerciseNameEditable(enabled: Boolean) {
        findViewById<AppCompatEditText>(R.id.customExerciseName).isEnabled = enabled
    }

    /**
     * An editable description is capped at MAX_LINES_LIMIT lines. A read-only one gets
     * Int.MAX_VALUE, so the full text is shown.
     */
    override fun setDescriptionEnabled(enabled: Boolean) {
        findViewById<AppCompatEditText>(R.id.customExcerciseDescription).isEnabled = enabled
        findViewById<AppCompatEditText>(R.id.customExcerciseDescription).maxLines = if (enabled) MAX_LINES_LIMIT else NO_LINES_LIMIT
    }

    override fun setDescriptionVisible(visible: Boolean) {
        findViewById<AppCompatEditText>(R.id.customExcerciseDescription).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setExerciseImagePickerEnabled(enabled: Boolean) {
        findViewById<ImageView>(R.id.customExerciseSmallImage).isEnabled = enabled
    }

    override fun setMenuVisible(visible: Boolean) {
        findViewById<CenteredCustomFontView>(R.id.customExerciseMenu).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setLogButtonVisible(visible: Boolean) {
        findViewById<AppCompatButton>(R.id.customExerciseLogButton).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setAddButtonVisible(visible: Boolean) {
        findViewById<AppCompatButton>(R.id.customExerciseAddButton).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setSaveButtonVisible(visible: Boolean) {
        findViewById<AppCompatButton>(R.id.customExerciseSaveButton).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setSaveButtonEnabled(enabled: Boolean) {
        findViewById<AppCompatButton>(R.id.customExerciseSaveButton).isEnabled = enabled
    }

    /**
     * The menu view has no click listener until the presenter calls this, so taps on it do nothing
     * before then.
     */
    override fun enableMenu() {
        findViewById<CenteredCustomFontView>(R.id.customExerciseMenu).setOnClickListener {
            presenter.onMenuRequested()
        }
    }

    /**
     * The presenter builds the list of options. The picked option comes back through
     * onExerciseMenuOptionClicked.
     */
    override fun showMenuItems(menu: List<MenuOptionListItem>) {
        val bottomSheetFragment = MenuOptionBottomSheetDialogFragment.newInstance(menu)
        bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
    }

    override fun displayFavoriteStatus(isFavorite: Boolean) {
        statusReporter.displayFavoriteStatus(isFavorite)
    }

    // Menu actions: 0 add to workout, 1 favourite, 2 history, 3 graph, 4 edit, 5 delete
    override fun onExerciseMenuOptionClicked(item: MenuOptionListItem) {
        // Each supported action goes straight to the presenter except delete, which needs
        // confirmation first. Edit passes this activity as a Context. Any other action value
        // throws NotImplementedError.
        when (item.action) {
            MenuActions.ADD_TO_WORKOUT_ACTION -> presenter.onAddToWorkoutClick()
            MenuActions.CHANGE_FAVORITE_STATUS_ACTION -> presenter.onChangeFavouritesStatus()
            MenuActions.EXERCISE_HISTORY_ACTION -> presenter.onExerciseHistoryClick()
            MenuActions.EXERCISE_GRAPH_ACTION -> presenter.onExerciseGraphClick()
            MenuActions.EDIT_EXERCISE -> presenter.onNavigateToEdit(this)
            MenuActions.DELETE_EXERCISE -> showConfirmationDialogAboutDelete()
            else -> throw NotImplementedError()
        }
    }

    /**
     * presenter.onDeleteExercise is wrapped in a Runnable and handed to DialogUtils with the
     * delete and cancel labels, rather than being called directly.
     */
    private fun showConfirmationDialogAboutDelete() {
        dialogUtils.showAlertDialog(
            getString(R.string.fb_custom_exercise_delete_title),
            getString(R.string.fb_custom_exercise_delete_message),
            this,
            Runnable { presenter.onDeleteExercise() },
            getString(R.string.common_delete),
            getString(R.string.common_cancel)
        )
    }

    override fun setSmallExerciseImageVisible(visible: Boolean) {
        findViewById<ImageView>(R.id.customExerciseSmallImage).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setBigExerciseImageVisible(visible: Boolean) {
        findViewById<ImageView>(R.id.customExerciseBigImage).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setSmallExerciseImage(imgUrl: String) {
        WorkoutImageLoader.loadExerciseImage(findViewById<ImageView>(R.id.customExerciseSmallImage), imgUrl, this)
    }

    override fun setBigExerciseImage(imgUrl: String) {
        WorkoutImageLoader.loadExerciseImage(findViewById<ImageView>(R.id.customExerciseBigImage), imgUrl, this)
    }

    companion object {

        /**
         * Extra keys shared by the starters below and by setupInitialParams and setupPreview.
         * EXERCISE_REMOTE_ID is read as a String in both edit and preview mode.
         */
        private const val CREATE_NEW = "CREATE_NEW"
        private const val PREVIEW = "preview"
        private const val EXERCISE = "exercise"
        private const val EDIT = "edit"
        private const val EXERCISE_REMOTE_ID = "exercise_id"
        private const val ADD_EXERCISE_TO_WORKOUT = "add_exercise_to_workout"

        /**
         * Line cap used while the description is editable. NO_LINES_LIMIT is used when it is
         * read-only.
         */
        private const val MAX_LINES_LIMIT = 6
        private const val NO_LINES_LIMIT = Int.MAX_VALUE

        fun startForNewExercise(context: Context) {
            val intent = Intent(context, CustomExerciseActivity::class.java).apply {
                putExtra(CREATE_NEW, true)
            }
            context.startActivity(intent)
        }

        /**
         * The remote id may be null, and the extra is written even then. The preview then only
         * works if the intent also carries a serialized exercise under EXERCISE.
         */
        fun startForPreview(context: Context, exerciseRemoteId: String? = null, addExerciseToWorkout: Boolean = false) {
            val intent = Intent(context, CustomExerciseActivity::class.java).apply {
                putExtra(PREVIEW, true)
                putExtra(EXERCISE_REMOTE_ID, exerciseRemoteId)
                putExtra(ADD_EXERCISE_TO_WORKOUT, addExerciseToWorkout)
            }
            context.startActivity(intent)
        }

        /**
         * Sets only the EDIT flag and the remote id, so setupInitialParams takes the edit branch
         * here.
         */
        fun startForEdit(context: Context, exerciseRemoteId: String) {
            val intent = Intent(context, CustomExerciseActivity::class.java).apply {
                putExtra(EDIT, true)
                putExtra(EXERCISE_REMOTE_ID, exerciseRemoteId)
            }

            context.startActivity(intent)
        }
    }
}
