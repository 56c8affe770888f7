/*
 * Shows the user's custom workouts in a list and hands every user action to a presenter, which
 * calls back into the view methods to switch the loading, empty, create and premium views.
 * onCreate builds the presenter, wires the click handlers, requests data and registers a local
 * broadcast receiver so that a "custom_workouts_updated" broadcast reloads the list; onDestroy
 * undoes both. Opening a row's menu stores that workout in temporaryWorkout, and the edit and
 * delete actions read it back from there. The premium popup takes its texts and colors from
 * DynamicUiDataHolder, is sized to the screen and logs Facebook app events when it opens and when
 * a button is chosen.
 */
package com.tellalio.android.argus.customworkouts

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.tellalio.android.argus.utils.ColorUtils
import com.tellalio.android.argus.common.ToolbarActivity
import com.tellalio.android.argus.customworkouts.ui.CustomWorkoutsAdapter
import com.tellalio.android.argus.dataSource.DynamicUiDataHolder
import com.tellalio.android.argus.exercises.R
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionBottomSheetDialogFragment
import com.tellalio.android.argus.fitnessbuddy.common.bottomSheetMenu.MenuOptionListItem
import com.tellalio.android.argus.utils.DialogUtils
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.view.XMLTypefaceTextView
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.facebook.appevents.AppEventsLogger
import kotlinx.android.synthetic.main.activity_custom_workouts_list.*

class CustomWorkoutsListActivity : ToolbarActivity(), CustomWorkoutsListContract.View, MenuOptionBottomSheetDialogFragment.Listener {

    companion object {

        /**
         * Opens this screen from any context; the intent carries no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, CustomWorkoutsListActivity::class.java))
        }
    }

    // Holds the workout whose options menu was opened last, because the bottom-sheet and
    // confirm-dialog callbacks don't get the model passed to them. It is not cleared when a menu
    // closes, so only the next menu open replaces it.
    private var temporaryWorkout: WorkoutDetailsDataModel? = null

    // Ignores every action except "custom_workouts_updated" and passes true, so the presenter
    // reloads with justLocal set.
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if ("custom_workouts_updated" == intent.action) {
                presenter.onDataRequested(true)
            }
        }
    }

    private lateinit var presenter: CustomWorkoutsListContract.Presenter
    private lateinit var dialogUtils: DialogUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created first, because the click handlers, the onViewReady/onDataRequested calls and the
        // receiver all use it.
        presenter = CustomWorkoutsListPresenter(this)

        setContentView(R.layout.activity_custom_workouts_list)

        dialogUtils = DialogUtils(this)

        setupActionBar("")

        val tintDrawableHelper = TintDrawableHelper(this)
        val colorTitles = ContextCompat.getColor(this, R.color.fitnessbuddy_main_text_color)

        // The same color goes to all three color arguments, and SRC_IN makes the back arrow take
        // that color fully.
        val backIcon = tintDrawableHelper.getToolbarDrawable(
                colorTitles,
                colorTitles,
                colorTitles,
                R.drawable.abc_ic_ab_back_material,
                PorterDuff.Mode.SRC_IN)

        findViewById<Toolbar>(R.id.toolbar).navigationIcon = backIcon

        ColorUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.exercises_status_bar_color))

        itemWorkoutsCreateCustom.setOnClickListener {
            presenter.onNewWorkout()
        }

        imageGoPremium.setOnClickListener {
            presenter.onGoPremium()
        }

        text.setText(R.string.fb_custom_workouts_add)

        // onViewReady runs before the first load; onDataRequested() uses the default justLocal =
        // false.
        presenter.onViewReady()
        presenter.onDataRequested()
        // Registered after the first load is requested, so only updates sent after onCreate
        // trigger a reload.
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(receiver, IntentFilter("custom_workouts_updated"))
    }

    override fun setPremiumVisible(visible: Boolean) {
        imageGoPremium.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun setCreateWorkoutVisible(visible: Boolean) {
        itemWorkoutsCreateCustom.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    // Each call builds a new layout manager and adapter, so each refresh replaces the whole list.
    // The first lambda opens a preview by localId. The second stores the workout and opens its
    // options menu.
    override fun showWorkouts(workouts: List<WorkoutDetailsDataModel>) {
        workoutsList.layoutManager = LinearLayoutManager(this)
        workoutsList.adapter = CustomWorkoutsAdapter(workouts, {
            CustomWorkoutActivity.startForPreview(this, it.localId)
        }) {
            temporaryWorkout = it
            showBottomMenu(it)
        }

        (workoutsList.adapter as CustomWorkoutsAdapter).notifyDataSetChanged()
    }

    // The action codes 4 and 5 must match the branches in onExerciseMenuOptionClicked.
    private fun showBottomMenu(model: WorkoutDetailsDataModel) {
        val options = arrayOf(
                MenuOptionListItem(getString(R.string.edit_custom_workout), R.drawable.edit_exercise,
                        4),
                MenuOptionListItem(getString(R.string.delete_custom_workout), R.drawable.delete, 5)
        ).toList()

        with(MenuOptionBottomSheetDialogFragment.newInstance(options)) {
            show(supportFragmentManager, tag)
        }
    }

    // Edit does nothing if no workout has been stored yet. Any action code other than 4 or 5
    // throws NotImplementedError, so a new menu item needs its own branch here.
    override fun onExerciseMenuOptionClicked(item: MenuOptionListItem) {
        // 4 = edit, 5 = delete
        when (item.action) {
            4 -> temporaryWorkout?.let {
                CustomWorkoutActivity.startForEdit(this, it.localId)
            }
            5 -> showConfirmationDialogAboutDelete()
            else -> throw NotImplementedError()
        }
    }

    // Logs the popup-opened event, with no parameters.
    private fun logFacebookEvent() {
        val logger = AppEventsLogger.newLogger(this)
        logger.logEvent("Custom Workouts Popup - Entry")
    }

    // Logs which popup button was chosen, under the "CTA Selection" key.
    private fun logFacebookEvent(parameterName: String) {
        val logger = AppEventsLogger.newLogger(this)
        val parameterBundle = Bundle()
        parameterBundle.putString("CTA Selection", parameterName)
        logger.logEvent("Custom Workouts Popup - Selection",
                parameterBundle
        )
    }
    override fun showPremiumDialog() {

        // The entry event is logged each time the popup is built, before any button is tapped.
        logFacebookEvent()

        val data = DynamicUiDataHolder.provider.provideCustomWorkoutPopupData();

        var premiumAlertView : View
        // Inflated with no parent, so the root's layout params are dropped; the window size is set
        // later with setLayout.
        premiumAlertView = LayoutInflater.from(this).inflate(R.layout.custom_workout_popup, null);

        
        val premiumDialog = Dialog(this)
        // requestFeature must come before setContentView, or the window refuses it.
        premiumDialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        premiumDialog.setContentView(premiumAlertView)
        premiumDialog.findViewById<TextView>(R.id.welcomeText).text = data.title
        premiumDialog.findViewById<TextView>(R.id.textMessage).text = data.textMessage1Text
        premiumDialog.findViewById<TextView>(R.id.textMessage).setTextColor(data.textMessage1Color)
        premiumDialog.findViewById<TextView>(R.id.subtitle).text = data.textMessage2Text
        premiumDialog.findViewById<TextView>(R.id.subtitle).setTextColor(data.textMessage2Color)
        premiumDialog.findViewById<TextView>(R.id.noThanks).text = data.exitBtnText
        DynamicUiDataHolder.provider
            .changeDrawableBackgroundFromAZB(premiumDialog.findViewById(R.id.purchasebtn), data.premiumBtnBackground)
        premiumDialog.findViewById<TextView>(R.id.specialOffer).text = data.premiumBtnText
        premiumDialog.findViewById<TextView>(R.id.specialOffer).setTextColor(data.premiumBtnTextColor)
        premiumDialog.findViewById<TextView>(R.id.regularPrice).text = data.premiumBtnText2
        premiumDialog.findViewById<TextView>(R.id.regularPrice).setTextColor(data.premiumBtnText2Color)
        premiumAlertView.setBackgroundColor(data.backgroundColor)
        // Adjust dialog size to the screen
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        // Calculate height (79% of the screen height)
        val dialogHeight = displayMetrics.heightPixels * 0.79

        // Calculate width (90% of the screen width)
        val dialogWidth = displayMetrics.widthPixels * 0.90

        // On a 1080×1920 screen this gives 972 × 1516, since 1920 × 0.79 = 1516.8 and toInt
        // truncates.
        premiumDialog.window?.setLayout(dialogWidth.toInt(), dialogHeight.toInt())



        premiumDialog.window?.setWindowAnimations(R.style.DialogAnimation)
        // Assigning the flag replaces all the other paint flags, so only strike-through stays set.
        premiumDialog.findViewById<XMLTypefaceTextView>(R.id.regularPrice).paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        // The purchase button logs "CTA Selected", passes this activity as the Context for the
        // premium request, then closes the popup.
        premiumDialog.findViewById<RelativeLayout>(R.id.purchasebtn).setOnClickListener(View.OnClickListener {

            logFacebookEvent("CTA Selected")
            presenter.onPremiumRequested(this)
            // Close the dialog
            premiumDialog!!.dismiss()
        })

        // "No thanks" only logs the decline and closes the popup.
        premiumDialog.findViewById<XMLTypefaceTextView>(R.id.noThanks).setOnClickListener(View.OnClickListener {

            logFacebookEvent("CTA Declined")
            premiumDialog!!.dismiss()
        })
        premiumDialog.show()
    }

    override fun navigateToCreateWorkout() {
        CustomWorkoutActivity.startForCreate(this)
    }

    // The receiver is removed and the presenter detached before super.onDestroy, so a late
    // broadcast can't reach a destroyed screen.
    override fun onDestroy() {
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(receiver)
        presenter.detachView()
        super.onDestroy()
    }

    // The delete happens only if the user confirms, and it uses whatever temporaryWorkout holds at
    // that moment.
    private fun showConfirmationDialogAboutDelete() {
        dialogUtils.showAlertDialog(
                getString(R.string.fb_custom_workout_delete_title),
                getString(R.string.fb_custom_workout_delete_message),
                this,
                Runnable {
                    temporaryWorkout?.let {
                        presenter.onDeleteWorkout(it)
                    }
                },
                getString(R.string.common_delete),
                getString(R.string.common_cancel))
    }

    override fun setLoadingVisible(visible: Boolean) {
        full_screen_progress.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    // The empty message is hidden first, so a false call always clears it. When shown, its text
    // depends on isPremium: premium users see a create hint, others see the two-workout limit.
    override fun setNoWorkoutsVisible(visible: Boolean, isPremium: Boolean) {
        emptyTextMessage.visibility = View.GONE
        if (!visible) return

        emptyTextMessage.visibility = View.VISIBLE
        dumbelText.text = if (isPremium) {
            "Tap the + button to\ncreate a workout"
        } else {
            "You can create up to\n2 custom workouts\n\nUnlock Premium for\nunlimited custom workouts!"
        }
    }

}
