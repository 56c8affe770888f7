/*
 * Runs a data-entry screen where one log category at a time is shown as an input fragment, and the
 * user's entries are passed to a LoggingViewModel. onCreate binds the layout, creates the view
 * model, seeds it from the intent's category and time extras, attaches this activity as its
 * LoggingView and observes a shared date picker. The view model then calls back into showCategory,
 * the button and loading toggles, and the dialogs. Each category fragment gets a
 * ModelChangedListener that forwards its invalid, saved and changed events to the view model. The
 * binding must be set before the view model is read, and detachView runs on destroy.
 */
package com.tellalio.android.argus.v3logger

import com.tellalio.android.argus.v3logger.LogCategory.Type
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.databinding.ActivityLogBinding
import com.tellalio.android.argus.dateTimePicker.DatePickerViewModel
import com.tellalio.android.argus.dateTimePicker.DateTimePickerFragment
import com.tellalio.android.argus.tutorial.TutorialContainer
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.datetime.DateTimeFormatter
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.v3logger.drawer.BottomDrawerFragment
import com.tellalio.android.argus.v3logger.form.A1CInputFragment
import com.tellalio.android.argus.v3logger.form.BloodGlucoseInputFragment
import com.tellalio.android.argus.v3logger.form.BloodPressureInputFragment
import com.tellalio.android.argus.v3logger.form.CarbsInputFragment
import com.tellalio.android.argus.v3logger.form.ExerciseInputFragment
import com.tellalio.android.argus.v3logger.form.KetonesInputFragment
import com.tellalio.android.argus.v3logger.form.ModelChangedListener
import com.tellalio.android.argus.v3logger.form.WeightInputFragment
import com.tellalio.android.argus.v3logger.form.meds.MedicineListFragment
import com.tellalio.android.argus.v3logger.form.meds.fixed_flexible.StartUpdatingFixedFlexibleDosagesDialog
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.caloriesbuddy.R

import java.util.Date

/**
 * Open so a subclass can supply its own view model through ofViewModel and reuse the rest of the
 * screen.
 */
open class LoggingActivity : DisposableActivity(), UserProfileRetriever.UserRetrieveListener,
    StartUpdatingFixedFlexibleDosagesDialog.DosageUpdatingDialogListener, LoggingView,
    TutorialContainer {
    /**
     * Assigned first thing in onCreate; reading it earlier throws an uninitialized-property
     * exception.
     */
    internal lateinit var binding: ActivityLogBinding

    /**
     * Reads the instance stored on the binding by initViewModel, so any access before that call
     * fails on the non-null assertion.
     */
    protected open val viewModel: LoggingViewModel
        get() = binding.viewModel!!

    /**
     * Filled by onRetrieved whenever a profile retrieval started in onResume completes.
     */
    private var userProfile: UserProfile? = null

    /**
     * Every category fragment is put into this container by replacing what is there, so only one
     * input form is shown at a time.
     */
    private val fragmentContainerId = R.id.inputContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must come before initViewModel, because initViewModel stores the view model on the
        // binding and the viewModel getter reads it back from there.
        binding = DataBindingUtil.setContentView(this,
            com.tellalio.android.argus.R.layout.activity_log)
        initViewModel()

        // When the intent carries no category extra, selectCategoryByName is left untouched;
        // otherwise the name is handed over before attachView runs.
        intent.getStringExtra(MODE)?.let {
            viewModel.selectCategoryByName = it
        }
        viewModel.attachView(this)

        setupBottomDrawer()

        // Runs after attachView, so a time passed in the intent reaches a view model that already
        // has its view.
        initInitialTime()

        // This view model is scoped to the activity, so a fragment that asks for it from this
        // activity gets the same instance; each date it posts updates the visible label and is
        // passed to the logging view model.
        ViewModelProviders.of(this).get(DatePickerViewModel::class.java).selectedDate.observe(
            this, Observer { date ->
                val dateText = findViewById<TextView>(com.tellalio.android.argus.R.id.dateText)
                dateText.text = DateTimeFormatter.justNowFormat(date)
                viewModel.onNewDatePicked(date)
            })
        findViewById<ImageView>(com.tellalio.android.argus.R.id.editDateTime).setOnClickListener {
            DateTimePickerFragment.newInstance(false)
                .show(supportFragmentManager, DATE_TAG)
        }
    }

    private fun initViewModel() {
        ofViewModel().also {
            binding.viewModel = it
        }
    }

    /**
     * Called once, from initViewModel; an override may return a subclass, which the viewModel
     * getter then exposes.
     */
    open fun ofViewModel(): LoggingViewModel =
        ViewModelProviders.of(this).get(LoggingViewModel::class.java)

    private fun initInitialTime() {
        // The hasExtra guard means the current-time fallback applies only when TIME_KEY is present
        // but does not hold a long.
        if (intent.hasExtra(TIME_KEY)) {
            viewModel.onNewDatePicked(
                Date(
                    intent.getLongExtra(
                        TIME_KEY,
                        System.currentTimeMillis()
                    )
                ))

        }
    }

    override fun onResume() {
        super.onResume()
        // A new retriever is created on every resume, so each return to the screen starts another
        // profile fetch; its subscription is handed to disposeOnDestroy.
        UserProfileRetriever().apply {
            setRetrieveListener(this@LoggingActivity)
            disposeOnDestroy(retrieveCurrentProfile())
        }
    }

    private fun setupBottomDrawer() {
        // The drawer gets the same view model instance as this activity, so both read and change
        // one shared state.
        val bottomDrawer = BottomDrawerFragment.newInstance().apply {
            viewModel = this@LoggingActivity.viewModel
        }
        // Committing with state loss allowed avoids an exception if the state was already saved,
        // but the transaction may then be lost when the activity is restored.
        supportFragmentManager.beginTransaction().replace(
            com.tellalio.android.argus.R.id.bottomDrawerContainer,
            bottomDrawer
        ).commitAllowingStateLoss()
    }

    override fun onRetrieved(userProfile: UserProfile?) {
        // The non-null assertion throws if the retriever reports a null profile.
        this.userProfile = userProfile!!
    }

    override fun onDestroy() {
        // The view is detached before the superclass tears the activity down.
        viewModel.detachView()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every top-level fragment receives every result, whatever the request code, so each
        // fragment must filter by the codes it issued; child fragments are not reached here.
        supportFragmentManager.fragments.forEach { fragment ->
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun enableSaveButton() {
        findViewById<XMLTypefaceTextView>(com.tellalio.android.argus.R.id.nextbtn).isEnabled = true
    }

    override fun disableSaveButton() {
        findViewById<XMLTypefaceTextView>(com.tellalio.android.argus.R.id.nextbtn).isEnabled = false
    }

    /**
     * The model is cast to the type that matches the category, so a mismatched pair throws a
     * ClassCastException. Categories not listed fall to the empty branch and change nothing.
     * Fragments replace the current one without a back stack entry, so Back does not return to the
     * previous category.
     */
    override fun showCategory(category: LogCategory, model: CategoryModel, profile: UserProfile) {
        when (category.type()) {
            Type.GLUCOSE -> setupListener(
                category,
                BloodGlucoseInputFragment.newInstance(model as BloodGlucoseModel).also {
                    showFragment(it, fragmentContainerId, false)
                }
            )

            Type.BLOOD_PRESSURE -> setupListener(
                category,
                BloodPressureInputFragment.newInstance(model as BloodPressureModel).also {
                    showFragment(it, fragmentContainerId, false)
                }
            )

            Type.WEIGHT -> setupListener(
                category,
                WeightInputFragment.newInstance(model as WeightModel).also {
                    showFragment(it, fragmentContainerId, false)
                }
            )

            Type.A1C -> setupListener(
                category,
                A1CInputFragment.newInstance(model as A1CModel)
                    .also {
                        showFragment(it, fragmentContainerId, false)
                    }
            )

            Type.KETONES -> setupListener(
                category,
                KetonesInputFragment.newInstance(model as KetonesModel).also {
                    showFragment(it, fragmentContainerId, false)
                }
            )

            Type.EXERCISE -> setupListener(
                category,
                ExerciseInputFragment.newInstance(model as ExerciseModel).also {
                    showFragment(it, fragmentContainerId, false)
                }
            )

            Type.CARBS -> setupListener(
                category,
                CarbsInputFragment.newInstance(model as CaloriesModel).also {
                    showFragment(it, fragmentContainerId, false)
                }
            )

            Type.MEDICINE -> setupListener(
                category,
                MedicineListFragment.newInstance(model as MedicinesListModel).also {
                    showFragment(it, fragmentContainerId, false)
                }
            )
            else -> {
            }
        }
    }

    override fun showAlertMessage(message: String) {
        // A cancelable dialog titled as a missing-fields warning; OK only dismisses it.
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(true)
        builder.setTitle(com.tellalio.android.argus.R.string.missing_fields)
        builder.setMessage(message)
            .setPositiveButton(com.tellalio.android.argus.R.string.action_ok) { dialog, _ -> dialog.cancel() }

        val dialog = builder.create()
        dialog.show()
    }

    override fun showLoading() {
        // run returns the value of the assignment, Unit, which is what the function returns.
        return binding.loader.run {
            visibility = View.VISIBLE
        }
    }

    override fun hideLoading() {
        return binding.loader.run {
            visibility = View.GONE
        }
    }

    override fun showPopup() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(com.tellalio.android.argus.R.string.unsaved_chnages_title)
        // Not cancelable, so the user must choose: OK marks back navigation as allowed on the view
        // model and closes the screen, while No only dismisses the dialog.
        builder.setMessage(com.tellalio.android.argus.R.string.lost_changes_msg).setCancelable(
            false
        ).setPositiveButton(
            com.tellalio.android.argus.R.string.action_ok
        ) { dialog, _ ->
            dialog.cancel()
            viewModel.canGoBack.set(true)
            finish()
        }.setNegativeButton(com.tellalio.android.argus.R.string.action_no) { dialog, _ -> dialog.cancel() }

        builder.create().show()
    }

    override fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(this)
    }

    private fun showFragment(
        fragment: Fragment, containerViewId: Int,
        addToBackStack: Boolean
    ) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(containerViewId, fragment)
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null)
        }
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * The listener captures the category shown, so saved and changed events reach the view model
     * tagged with it; invalid events are forwarded without it.
     */
    private fun <MODEL : CategoryModel, FRAGMENT : BaseCategoryModelFragment<MODEL>> setupListener(
        category: LogCategory, fragment: FRAGMENT
    ) {
        fragment.modelListener = (object : ModelChangedListener {
            override fun onModelInvalid(model: CategoryModel) {
                viewModel.onModelInvalid(model)
            }

            override fun onModelSaved(model: CategoryModel) {
                viewModel.onModelSaved(category, model)
            }

            override fun onModelChanged(model: CategoryModel, isPartiallyFilled: Boolean) {
                viewModel.onModelChanged(category, model, isPartiallyFilled)
            }
        })
    }

    fun onSaveClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // When the view model reports that saving is not allowed, it is asked to flag partially
        // filled entries. Then every model to add or update is scanned, and a single alert is
        // shown if any medicine needs a dosage update, however many do. The method returns without
        // saving; onSave runs only when canSave is true.
        if (!viewModel.canSave.get()) {
            viewModel.notifyIfPartiallyFilled()
            var needsDosageUpdate = false

            (viewModel.itemsToAdd + viewModel.itemsToUpdate).forEach { model ->
                (model as? MedicineModel)?.let { medicineModel ->
                    if (medicineModel.needsDosageUpdate()) {
                        needsDosageUpdate = true
                    }
                }
            }

            if (needsDosageUpdate) {
                showAlertMessage(getString(com.tellalio.android.argus.R.string.you_have_medicines_that_need_dosage_update))
            }

            return
        }

        viewModel.onSave()
    }

    /**
     * Unlike the per-fragment listener, this takes the category from the model itself.
     */
    fun onModelSaved(model: CategoryModel) {
        viewModel.onModelSaved(model.category, model)
    }

    override fun onDosageUpdatingDialogOkClick(dialog: DialogInterface) {
        viewModel.onFixedFlexibleDialogOkClick(dialog)
    }

    override fun showStartUpdatingFixedFlexibleDosagesDialog() {
        StartUpdatingFixedFlexibleDosagesDialog.create().show(
            supportFragmentManager,
            DOSAGE_START_UPDATE_DIALOG_TAG
        )
    }

    /**
     * The three overlays are always switched together, so tutorial mode shows or hides all of them
     * at once.
     */
    override fun enableTutorialMode(turnOn: Boolean) {
        binding.darkenLayout.visibility = if (turnOn) View.VISIBLE else View.GONE
        binding.toolbarDarkenLayout.visibility = if (turnOn) View.VISIBLE else View.GONE
        binding.layoutBlocker.visibility = if (turnOn) View.VISIBLE else View.GONE
    }

    /**
     * Focusing lifts the toolbar dimming and shows the floating save button; unfocusing reverses
     * both.
     */
    override fun tutorialFocusSaveButton(focus: Boolean) {
        binding.toolbarDarkenLayout.visibility = if (focus) View.GONE else View.VISIBLE
        binding.floatingSaveButton.visibility = if (focus) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * These names travel as the MODE extra and end up in selectCategoryByName in onCreate.
         */
        private const val CARBS_CATEGORY = "Carbs"
        private const val BLOOD_GLUCOSE_CATEGORY = "Blood Glucose"

        private const val DOSAGE_START_UPDATE_DIALOG_TAG = "DOSAGE_START_UPDATE_DIALOG_TAG"
        private const val DATE_TAG = "DATE_TAG"
        private const val TIME_KEY = "TIME_KEY"
        /**
         * Public so callers that build their own intent can set the category name under the same
         * key.
         */
        const val MODE = "category"

        /**
         * A null category still puts the key, but getStringExtra then yields null, so onCreate
         * leaves the view model's category unchanged.
         */
        private fun createStartingIntent(context: Context, category: String? = BLOOD_GLUCOSE_CATEGORY) =
            Intent(context, LoggingActivity::class.java).apply {
                putExtra(MODE, category)
            }

        private fun createStartingIntent(context: Context, category: String, timestamp: Long) =
            createStartingIntent(context, category).apply {
                putExtra(TIME_KEY, timestamp)
            }

        fun start(context: Context, category: String = BLOOD_GLUCOSE_CATEGORY) =
            start(context, createStartingIntent(context, category))

        fun startForCarbs(context: Context) = start(context, CARBS_CATEGORY)

        fun startForCarbs(context: Context, timestamp: Long) =
            start(context, CARBS_CATEGORY, timestamp)

        /**
         * No category is given, so this uses the default blood glucose category and adds the time.
         */
        fun start(context: Context, timestamp: Long) =
            start(context, createStartingIntent(context).apply {
                putExtra(TIME_KEY, timestamp)
            })

        fun start(context: Context, category: String, timestamp: Long) =
            start(context, createStartingIntent(context, category, timestamp))

        /**
         * All public starters end here; the context passed in must be able to start an activity.
         */
        private fun start(context: Context, intent: Intent) {
            context.startActivity(intent)
        }
    }
}
