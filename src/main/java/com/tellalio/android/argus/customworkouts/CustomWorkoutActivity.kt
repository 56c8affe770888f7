/*
 * Shows one user-built workout in one of three modes chosen in onCreate from intent extras:
 * creating a new workout, editing an existing one, or a read-only preview. Every user action goes
 * to a CustomWorkoutContract presenter, which calls back into the view methods here to fill in the
 * name, description, image and exercise list. Edits made inside the exercise list travel through
 * changesSubject, which the presenter starts watching in onResume and stops watching in onDestroy.
 * A picked image comes back through PictureProvider in onActivityResult and is passed on as a file
 * URI string. Both toolbar back and system back go through presenter.onExitRequested.
 */
package com.tellalio.android.argus.customworkouts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.common.ToolbarActivity
import com.tellalio.android.argus.customworkouts.ui.CustomWorkoutExercisesAdapter
import com.tellalio.android.argus.customworkouts.ui.CustomWorkoutsPreviewAdapter
import com.tellalio.android.argus.customworkouts.ui.WorkoutLoggerLoggedExercise
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionBottomSheetDialogFragment
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionListItem
import com.tellalio.android.argus.fitnessbuddy.exercise_details.ExerciseDetailsActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.modify.CustomExerciseActivity
import com.tellalio.android.argus.fitnessbuddy.exercises.custom.stuff.WorkoutImageLoader
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapper
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.LoggedExerciseMapperImpl
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list.ExercisesProvider
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.list.LoggedExerciseAdapter
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.permissions.IfGrantedThen
import com.tellalio.android.argus.permissions.IfNotGrantedThen
import com.tellalio.android.argus.permissions.Permissions
import com.tellalio.android.argus.permissions.PermissionsHandler
import com.tellalio.android.argus.settings.PictureProvider
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.TextUtils
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.google.android.material.appbar.AppBarLayout
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import java.io.File

import kotlinx.android.synthetic.main.activity_custom_workout.*

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

/**
 * Implements the bottom sheet listener so that picks from the menu built in showBottomMenu arrive
 * at onExerciseMenuOptionClicked.
 */
class CustomWorkoutActivity : ToolbarActivity(), CustomWorkoutContract.View, MenuOptionBottomSheetDialogFragment.Listener {


    private val loggedExerciseMapper: LoggedExerciseMapper = LoggedExerciseMapperImpl()
    private lateinit var presenter: CustomWorkoutContract.Presenter
    /**
     * A PublishSubject does not replay, so an exercise change emitted before the presenter
     * subscribes in onResume is not seen by it.
     */
    private val changesSubject: Subject<String> = PublishSubject.create()
    /**
     * Set from whether the EDIT extra is present, not from its value.
     */
    private var editMode = false
    private lateinit var dialogUtils: DialogUtils
    /**
     * Starts collapsed and is flipped by clicks on the arrow or the label, which setReadonly wires
     * up.
     */
    private var descriptionExpanded = false
    private val pictureProvider = PictureProvider()

    /**
     * setupUi attaches a click lambda that reads presenter only when clicked, so it can run before
     * presenter is assigned. EDIT takes priority over CREATE, and with neither extra the screen
     * opens as a preview. A missing WORKOUT_ID reaches the presenter as -1.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_workout)
        setupUi()
        dialogUtils = DialogUtils(this)
        presenter = CustomWorkoutPresenter(this, this)
        setupOnClicks()
        presenter.onViewReady()
        editMode = intent.hasExtra(EDIT)
        if (editMode) {
            val workoutId = intent.getLongExtra(WORKOUT_ID, -1)
            presenter.setupForEdit(workoutId)
            customWorkoutMenu.visibility = View.GONE
        } else {
            if (intent.hasExtra(CREATE)) {
                presenter.setupForNewWorkout()
                setupTextWatchers()
                customWorkoutMenu.visibility = View.GONE
            } else {
                val workoutId = intent.getLongExtra(WORKOUT_ID, -1)
                presenter.setupForPreview(workoutId)
                customWorkoutMenu.visibility = View.VISIBLE
            }

        }
        setupCollapsingToolbar()
    }


    /**
     * The toolbar title fades in as the app bar collapses. For example, with a scroll range of 300
     * and an offset of -150, alpha becomes 150 / 300 = 0.5.
     */
    private fun setupCollapsingToolbar() {
        findViewById<AppBarLayout>(R.id.app_bar_head).addOnOffsetChangedListener { appBarLayout, offset ->
            val offsetAbs = Math.abs(offset)
            val progress = offsetAbs / appBarLayout.totalScrollRange.toFloat()
            toolbar_text_view_title.alpha = progress
        }
    }

    /**
     * Runs on every resume, and the only matching stop is in onDestroy.
     */
    override fun onResume() {
        super.onResume()
        presenter.startMonitoringChanges(changesSubject)
    }

    private fun setupOnClicks() {
        // The picture dialog opens only after the SETTING_PICTURES permissions are granted, and a
        // denial does nothing. setReadonly removes this listener.
        findViewById<ImageView>(R.id.customWorkoutBigImage).setOnClickListener {
            PermissionsHandler.withContextOf(this).tryToObtain(Permissions.Preset.SETTING_PICTURES,
                    IfGrantedThen { showTakePhotoDialog("Add picture", null) },
                    IfNotGrantedThen.DO_NOTHING
            )
        }

        // A null image asks the presenter to remove the current picture.
        customWorkoutClearImage.setOnClickListener {
            presenter.onImageChanged(null)
        }

        customWorkoutMenu.setOnClickListener {
            showBottomMenu()
        }

        // The presenter is told first, and then this screen closes.
        customWorkoutStartButton.setOnClickListener {
            presenter.onStartWorkout()
            finish()
        }
    }

    /**
     * Returns exercises only when the current adapter implements ExercisesProvider. Otherwise it
     * returns an empty list, which also covers the case where no adapter is set yet.
     */
    override fun getAdapterExercises(): List<LoggedExerciseAccess> {
        val adapter = customWorkoutExercisesRecyclerView.adapter
        if(adapter is ExercisesProvider){
            return adapter.provideExercises()
        }else{
            return emptyList()
        }
    }

    override fun setImageClearVisible(visible: Boolean) {
        customWorkoutClearImage.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Passes the title, the fixed 4 and the null argument to PictureProvider unchanged.
     */
    fun showTakePhotoDialog(title: String, nothing: Nothing?) {
        pictureProvider.showTakePhotoDialog(this, title, 4, nothing)
    }

    /**
     * Cancelled or failed results return early and never reach PictureProvider. A picked file
     * becomes a file URI string, and a null file is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) {
            return
        }

        pictureProvider.onActivityResult(this, requestCode, resultCode, data, object : DefaultCallback() {
            override fun onImagePicked(imageFile: File?, source: EasyImage.ImageSource, type: Int) {
                imageFile?.let {
                    val uri = Uri.fromFile(it)
                    presenter.onImageChanged(uri.toString())
                }
            }

        })
    }

    /**
     * Each edit of the name updates the presenter and the toolbar title, which falls back to the
     * default title when the text is empty. Stream errors are only logged through logOnError.
     */
    override fun setupTextWatchers() {
        RxTextView.textChangeEvents(customWorkoutName).subscribe({
            val text = it.text().toString()
            presenter.onNameChanged(text)
            toolbar_text_view_title.text = if (TextUtils.isEmpty(text)) getString(R.string.fb_custom_workout_title) else text
        }, logOnError)

        RxTextView.textChangeEvents(customWorkoutDescription).subscribe({
            presenter.onDescriptionChanged(it.text().toString())
        }, logOnError)
    }

    /**
     * The back arrow is tinted with the main text color, and its click calls onBackPressed, so
     * toolbar back and system back share the presenter's exit flow.
     */
    private fun setupUi() {
        toolBar.setTitleTextColor(ContextCompat.getColor(this, R.color.red_color))
        val tintHelper = TintDrawableHelper(this)
        val textColor = ContextCompat.getColor(this, R.color.fitnessbuddy_main_text_color)
        val backDrawable = tintHelper.getToolbarDrawable(
                textColor,
                textColor,
                textColor,
                R.drawable.abc_ic_ab_back_material,
                PorterDuff.Mode.SRC_IN)
        toolBar.navigationIcon = backDrawable
        toolBar.setNavigationOnClickListener { onBackPressed() }
        customWorkoutCreateButton.setOnClickListener { presenter.onSave() }
    }

    /**
     * super is not called, so the activity closes only when the presenter's flow leads to finish,
     * for example through showExitConfirmation.
     */
    override fun onBackPressed() {
        presenter.onExitRequested()
    }


    /**
     * Replaces the layout manager and the adapter on every call, so any earlier list state is
     * dropped.
     */
    override fun showExercises(exercises: List<LoggedExerciseAccess>, profile: UserProfile) {
        val adapter = setupAdapter(exercises, profile)
        adapter.editable = true
        customWorkoutExercisesRecyclerView.layoutManager = LinearLayoutManager(this)
        customWorkoutExercisesRecyclerView.adapter = adapter
        adapter.notifyDataSetChanged()

    }

    /**
     * The current adapter must be a LoggedExerciseAdapter. If it is the preview adapter, or if no
     * adapter is set, the cast throws.
     */
    override fun addExercisesToAdapter(list: List<WorkoutLoggerLoggedExercise>) {
        val adapter = customWorkoutExercisesRecyclerView.adapter as LoggedExerciseAdapter
        adapter.addExercises(list)
    }

    /**
     * Does nothing when no adapter has been set.
     */
    override fun exercisesChanged() {
        customWorkoutExercisesRecyclerView.adapter?.notifyDataSetChanged()
    }


    /**
     * Maps the exercises into logger items and wires the adapter so that adding an exercise calls
     * presenter.onNewExercise, list changes go into changesSubject and tapping an exercise calls
     * onExerciseRequested. Logged-series callbacks are ignored.
     */
    private fun setupAdapter(exercises: List<LoggedExerciseAccess>,
                             profile: UserProfile): CustomWorkoutExercisesAdapter {
        val loggedExercises = loggedExerciseMapper.mapToWorkoutLoggerExercises(exercises)
        return CustomWorkoutExercisesAdapter(loggedExercises,
                profile,
                {
                    presenter.onNewExercise()
                },
                supportFragmentManager,
                LoggedExerciseAdapter.Config(false, false, false, true, false, true),
                changesSubject,
                { exerciseId, isCustom ->
                    presenter.onExerciseRequested(exerciseId, isCustom)
                },
                LoggedExerciseAdapter.OnLoggedSeriesLogged { _, _ -> })
    }


    /**
     * A null name leaves both the field and the title unchanged. In create mode, setText also
     * fires the name watcher, so the presenter receives the same text.
     */
    override fun setWorkoutName(workoutName: String?) {
        workoutName?.let { text ->
            customWorkoutName.setText(text)
            toolbar_text_view_title.text = if (TextUtils.isEmpty(text)) getString(R.string.fb_custom_workout_title) else text
        }
    }

    /**
     * A null or empty image path shows the default exercise drawable.
     */
    override fun showWorkoutImage(workoutImage: String?) {
        if (!TextUtils.isEmpty(workoutImage)) {
            WorkoutImageLoader.loadExerciseImage(customWorkoutBigImage, workoutImage, this)
        } else {
            customWorkoutBigImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.img_exercise))
        }
    }

    /**
     * A null description leaves the current text in place. Hiding happens only when hideIfEmpty is
     * set, and nothing here makes the field visible again.
     */
    override fun showWorkoutDescription(workoutDescription: String?, hideIfEmpty: Boolean) {
        workoutDescription?.let {
            customWorkoutDescription.setText(workoutDescription)
        }
        if (hideIfEmpty && TextUtils.isEmpty(workoutDescription)) {
            customWorkoutDescription.visibility = View.GONE
        }
    }

    /**
     * Monitoring is stopped before the view is detached from the presenter.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.stopMonitoringChanges()
        presenter.detachView()
    }

    override fun showEmptyNameMessage() {
        Toast.makeText(this, R.string.fb_custom_workout_empty_name, Toast.LENGTH_SHORT).show()
    }

    override fun showMissingExercisesMessage() {
        Toast.makeText(this, R.string.fb_custom_workout_no_exercises, Toast.LENGTH_SHORT).show()
    }

    /**
     * A tapped custom exercise opens by its remote id, and any other exercise opens by its local
     * id converted to Long.
     */
    override fun showPreviewExercises(exercises: List<LoggedExerciseAccess>, profile: UserProfile) {
        val adapter = CustomWorkoutsPreviewAdapter(exercises, {
            if (it.isCustom) CustomExerciseActivity.startForPreview(this, it.exercise_remoteid)
            else ExerciseDetailsActivity.start(this, it.id.toLong())
        })
        customWorkoutExercisesRecyclerView.layoutManager = LinearLayoutManager(this)
        customWorkoutExercisesRecyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    /**
     * Editing is disabled and the start button is shown whatever the argument is. The flag only
     * decides whether the description gets collapse controls. lineCount reflects the current
     * layout and is 0 if the text view has not been laid out yet, in which case no controls
     * appear. For example, a 5-line description is cut to 2 lines with a show-more label.
     */
    override fun setReadonly(readonly: Boolean) {
        customWorkoutName.isEnabled = false
        customWorkoutDescription.isEnabled = false
        customWorkoutBigImage.setOnClickListener(null)
        customWorkoutCreateButton.visibility = View.GONE

        customWorkoutStartButton.visibility = View.VISIBLE

        if (readonly) {
            val lineCount = customWorkoutDescription.lineCount
            if (lineCount > 2) {
                setupUiForCollapsedOrExpandedDescription()
                arrayOf(findViewById<AppCompatImageView>(R.id.arrow), findViewById<XMLTypefaceTextView>(R.id.expandCollapseView)).forEach {
                    it.setOnClickListener {
                        descriptionExpanded = !descriptionExpanded
                        setupUiForCollapsedOrExpandedDescription()
                    }
                }
            }
        }
    }

    /**
     * The first call always takes the collapsed branch, because descriptionExpanded starts false.
     * That branch makes the arrow and label visible, so the expanded branch does not need to set
     * their visibility.
     */
    private fun setupUiForCollapsedOrExpandedDescription() {
        if (descriptionExpanded) {
            arrow.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp)
            customWorkoutDescription.maxLines = Int.MAX_VALUE
            expandCollapseView.setText(R.string.fb_custom_workout_show_less)
        } else {
            arrow.visibility = View.VISIBLE
            arrow.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
            expandCollapseView.visibility = View.VISIBLE
            customWorkoutDescription.maxLines = 2
            expandCollapseView.setText(R.string.fb_custom_workout_show_more)
        }
    }

    /**
     * The action codes 4 and 5 must match the cases in onExerciseMenuOptionClicked.
     */
    private fun showBottomMenu() {
        val listOfActions = listOf(
                MenuOptionListItem(
                        getString(R.string.edit_custom_workout),
                        R.drawable.edit_exercise,
                        4
                ),
                MenuOptionListItem(
                        getString(R.string.delete_custom_workout),
                        R.drawable.delete,
                        5
                )
        )
        val bottomSheetItem = MenuOptionBottomSheetDialogFragment.newInstance(listOfActions)
        bottomSheetItem.show(supportFragmentManager, bottomSheetItem.tag)
    }

    /**
     * Edit closes this preview and reopens the same workout id in edit mode. Any action code other
     * than 4 or 5 throws NotImplementedError.
     */
    override fun onExerciseMenuOptionClicked(item: MenuOptionListItem) {
        when (item.action) {
            // edit
            4 -> {
                finish()
                startForEdit(this, presenter.onWorkoutIdRequested())
            }
            // delete
            5 -> {
                showConfirmationDialogAboutDelete()
            }
            else -> throw NotImplementedError()
        }
    }

    /**
     * Deletion and closing happen only when the user confirms, and cancelling keeps the screen
     * open.
     */
    private fun showConfirmationDialogAboutDelete() {
        dialogUtils.showAlertDialog(
                getString(R.string.fb_custom_workout_delete_title),
                getString(R.string.fb_custom_workout_delete_message),
                this,
                Runnable {
                    presenter.onDeleteWorkout()
                    finish()
                },
                getString(R.string.common_delete),
                getString(R.string.common_cancel))
    }

    /**
     * Yes closes the screen, and no keeps the user on it.
     */
    override fun showExitConfirmation() {
        dialogUtils.showAlertDialog(
                getString(R.string.fb_custom_workout_has_changes),
                getString(R.string.fb_custom_workout_has_changes_text),
                this,
                Runnable {
                    finish()
                },
                getString(R.string.action_yes),
                getString(R.string.action_no)
        )
    }


    /**
     * These are the intent extra keys read in onCreate. For CREATE and EDIT, only their presence
     * matters.
     */
    companion object {
        const val CREATE = "create"
        const val EDIT = "edit"
        const val WORKOUT_ID = "workout_id"

        /**
         * Sets only CREATE, so onCreate sets the screen up for a new workout and attaches the text
         * watchers.
         */
        fun startForCreate(context: Context) {
            val intent = Intent(context, CustomWorkoutActivity::class.java)
            intent.putExtra(CREATE, true)
            context.startActivity(intent)
        }

        /**
         * EDIT takes priority in onCreate, and the id is passed to presenter.setupForEdit.
         */
        fun startForEdit(context: Context, workoutId: Long) {
            val intent = Intent(context, CustomWorkoutActivity::class.java)
            intent.putExtra(EDIT, true)
            intent.putExtra(WORKOUT_ID, workoutId)
            context.startActivity(intent)
        }

        /**
         * Sets neither flag, so onCreate opens a preview with the menu button visible.
         */
        fun startForPreview(context: Context, workoutId: Long) {
            val intent = Intent(context, CustomWorkoutActivity::class.java)
            intent.putExtra(WORKOUT_ID, workoutId)
            context.startActivity(intent)
        }

    }
}
