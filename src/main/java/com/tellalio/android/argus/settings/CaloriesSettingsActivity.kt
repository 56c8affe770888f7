/*
 * Shows the calories settings screen: a ViewSwitcher shows a progress view until the user's
 * profile and latest weight are ready, then shows the settings rows. onCreate starts profile
 * retrieval, and onRetrieved creates the SettingsHelper and binds CheckInsSyncService.
 * onServiceConnected then pulls the logged weight into the helper, builds the rows in the settings
 * fragment and flips the switcher. Each option change goes to the helper, recomputes the accuracy
 * label and shows Done only once accuracy is high enough. Done stores the edited profile, sets the
 * calorie budget and finishes; mSettingsHelper is the state every step after retrieval relies on.
 */
package com.tellalio.android.argus.settings

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.text.SpannableStringBuilder
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.calories.common.CaloriesManager
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder
import com.tellalio.android.argus.utils.ColorUtils
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.view.CenteredCustomFontView

import com.tellalio.android.caloriesbuddy.R as CaloriesBuddyR

import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Listens both to option changes from the settings fragment and to the profile retrieval result,
 * so it drives the screen from either callback.
 */
class CaloriesSettingsActivity : DisposableActivity(), OptionsFragment.OnOptionValueChangeListener, UserProfileRetriever.UserRetrieveListener {

    /**
     * the settings wrapper helper
     */
    private var mSettingsHelper: SettingsHelper? = null

    /**
     * the calories accuracy label
     */
    private var mCaloriesAccuracyTextView: TextView? = null

    /**
     * the ViewSwitcher between progress and settings
     */
    private var mProgressSettingsSwitcher: ViewSwitcher? = null

    /**
     * the Done Action Widget
     */
    private var mDoneActionView: CenteredCustomFontView? = null

    /**
     * flag indicating that the default profile is used
     */
    private var mUsesDefaultProfile = false

    /**
     * a binder to a [CheckInsSyncService] needed to access weight check-ins
     */
    private var mCheckInsSyncServiceBinder: CheckInsSyncServiceBinder? = null

    /**
     * flag indicating that [onRetrieved] bound the [CheckInsSyncService]
     */
    private var mServiceBound = false

    /**
     * a service connection to [CheckInsSyncService]
     */
    private val mServiceConnection = object : ServiceConnection {
        // Left empty, so a stale binder stays in mCheckInsSyncServiceBinder and onResume keeps
        // using it after a disconnect.
        override fun onServiceDisconnected(componentName: ComponentName) {

        }
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // The cast requires the service to return a CheckInsSyncServiceBinder from onBind; any
            // other binder type throws ClassCastException here.
            mCheckInsSyncServiceBinder = iBinder as CheckInsSyncServiceBinder
            // mSettingsHelper is non-null here because onRetrieved creates it before it calls
            // bindService.
            mSettingsHelper!!.updateProfileWeight(mCheckInsSyncServiceBinder!!.getService())
            updateCaloriesAccuracy()
            // Rows are built only after the weight is in the helper, so the weight row shows the
            // pulled value.
            build()
            // Child 1 is the settings content; child 0 (set in onCreate) is the progress view.
            mProgressSettingsSwitcher!!.displayedChild = 1
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calories_settings)
        // On a fresh start savedInstanceState is null, so the flag is false.
        mUsesDefaultProfile = savedInstanceState != null && savedInstanceState.getBoolean(SAVED_INSTANCE_USES_DEFAULT_PROFILE, false)
        // Retrieval is started before the Done view and accuracy label are looked up; when no
        // helper exists yet, the following accuracy update computes 0f and shows "0%".
        retrieveUserProfile()
        saveCalorieSettings()
        mCaloriesAccuracyTextView = findViewById(R.id.text_view_calories_accuracy) as TextView?
        updateCaloriesAccuracy()
        setOnOptionValueChangeListenerToFragments(this)
        mProgressSettingsSwitcher = findViewById(CaloriesBuddyR.id.view_switcher_progress_settings) as ViewSwitcher
        // Start on the progress child until onServiceConnected switches to the settings child.
        mProgressSettingsSwitcher!!.displayedChild = 0
        // A 300 ms fade in and fade out is applied when the switcher changes child.
        val inAnim: AlphaAnimation = AlphaAnimation(0.0f, 1.0f)
        val outAnim: AlphaAnimation = AlphaAnimation(1.0f, 0.0f)
        inAnim.duration = 300
        outAnim.duration = 300
        mProgressSettingsSwitcher!!.inAnimation = (inAnim)
        mProgressSettingsSwitcher!!.outAnimation = (outAnim)
        setToolBarView()
    }

    /**
     * sets the settings toolbar view
     */
    private fun setToolBarView() {
        // The helper tints the toolbar and status bar from the current theme before the fixed
        // colors below are applied.
        var tintDrawableHelper: TintDrawableHelper? = TintDrawableHelper(this)
        var mTitleTextView: TextView? = findViewById(CaloriesBuddyR.id.toolbar_text_view_title) as TextView
        var toolbar: Toolbar? = findViewById(CaloriesBuddyR.id.toolbar_main) as Toolbar
        mTitleTextView!!.setText(R.string.activity_title_calories_settings)
        setSupportActionBar(toolbar)

        tintDrawableHelper!!.setupToolbarBackgroundFromTheme(toolbar)
        tintDrawableHelper!!.setupStatusBarBackgroundFromTheme(this)

        // The back arrow drawable is tinted by the helper and goes back like the system back
        // button.
        var toolbarIcon: Drawable? = tintDrawableHelper.getToolbarDrawable(R.drawable.abc_ic_ab_back_material)
        toolbar!!.setNavigationIcon(toolbarIcon)
        toolbar!!.setNavigationOnClickListener(View.OnClickListener {
            onBackPressed()
        })
        // Colors set here are later overridden where setToolBarBackgroundTheme sets text and icon
        // colors again, because it runs last.
        ColorUtils.setStatusBarColor(this, Color.BLACK,Color.BLACK)
        ColorUtils.setToolbarTextAndIconColors(toolbar!!, ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color))
        setToolBarBackgroundTheme(tintDrawableHelper!!,toolbar)
    }

    /**
     * retrieve user profile if there is any available
     */
    private fun retrieveUserProfile() {
        val userProfileRetriever: UserProfileRetriever = UserProfileRetriever()
        userProfileRetriever.setRetrieveListener(this)
        // The returned Disposable goes to disposeOnDestroy so the retrieval subscription is
        // disposed with the activity.
        val userProfileRetrieveDisposable: Disposable = userProfileRetriever.retrieveFromProfileRepository()
        disposeOnDestroy(userProfileRetrieveDisposable)
    }

    /**
     * sets up the done action that saves the calories settings
     */
    private fun saveCalorieSettings() {
        // If the layout has no Done view, the whole Done setup is skipped and
        // updateCaloriesAccuracy leaves visibility alone.
        mDoneActionView = findViewById(R.id.toolbar_done) as CenteredCustomFontView?
        if (mDoneActionView != null) {
            // Done stays hidden until updateCaloriesAccuracy finds the setup accurate enough.
            mDoneActionView!!.setVisibility(View.INVISIBLE)
            mDoneActionView!!.setOnClickListener(View.OnClickListener {

                //take the edited profile if there is a settings helper
                var userProfile: UserProfile? = null
                if (mSettingsHelper != null) {
                    userProfile = mSettingsHelper!!.userProfile
                }
                //store the new user profile
                TestProfileRepositoryImpl.updateUser(userProfile as UserProfile)
                // The daily calories are computed from the profile just stored and from the
                // helper, and that number becomes the budget below.
                val euroCalories: Int = CaloriesManager.getDailyCalories(this@CaloriesSettingsActivity, userProfile, mSettingsHelper)

                //keep track of the number of calories budgeted over or under
                CaloriesManager.setBudgetCalorie(euroCalories, mSettingsHelper!!.userProfile)
                // The screen closes right after saving, so the settings are not rebuilt.
                finish()
            })
        }
    }

    //change the colors
    private fun setToolBarBackgroundTheme(tintDrawableHelper: TintDrawableHelper?,toolbar:Toolbar?) {
        // Each branch compares two fixed string literals, so the branch taken is fixed; the
        // matching branch themes the toolbar from the theme with black toolbar and Done text.
        if ("CM" == "ihr") {
            tintDrawableHelper!!.setupToolbarBackgroundFromTheme(toolbar)
            ColorUtils.setToolbarTextAndIconColors(toolbar!!, ContextCompat.getColor(this, R.color.white))
            mDoneActionView!!.setTextColor(ContextCompat.getColor(this,R.color.white))
        } else if ("CM" == "FB") {
            toolbar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.workout))
            ColorUtils.setToolbarTextAndIconColors(toolbar!!, ContextCompat.getColor(this, R.color.white))
            mDoneActionView!!.setTextColor(ContextCompat.getColor(this,R.color.white))
        } else if ("CM" == "GB") {
            toolbar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
            ColorUtils.setToolbarTextAndIconColors(toolbar!!, ContextCompat.getColor(this, R.color.white))
            mDoneActionView!!.setTextColor(ContextCompat.getColor(this,R.color.white))
        } else if ("CM" == "CM") {
            tintDrawableHelper!!.setupToolbarBackgroundFromTheme(toolbar)
            ColorUtils.setToolbarTextAndIconColors(toolbar!!, ContextCompat.getColor(this, R.color.black))
            mDoneActionView!!.setTextColor(ContextCompat.getColor(this,R.color.black))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)
        // Only logs; no settings are changed by an activity result.
        if (mSettingsHelper == null) {
            Log.d(LOG_TAG, "SettingsHelper cannot be null at this point!")
        }

    }

    override fun onResume() {
        super.onResume()
        // The binder is null until the first onServiceConnected, so the first resume skips this
        // and the connection callback does the weight update instead.
        if (mCheckInsSyncServiceBinder != null) {
            // Pulls the latest logged weight again on every later resume, then re-adds the weight
            // row so the fragment shows the refreshed value.
            mSettingsHelper!!.updateProfileWeight(mCheckInsSyncServiceBinder!!.getService())
            val f: SettingsFragment? = supportFragmentManager.findFragmentById(R.id.fragment_settings_setup_calories) as SettingsFragment?
            if (f != null) {
                mSettingsHelper!!.addWeight(f)
            }
        }

        // The stored profile makes the settings helper only when there is none yet, so edits not
        // yet saved with Done and the weight pulled above are kept over a pause.
        val profileSingle: Single<UserProfile> = TestProfileRepositoryImpl.getUser()
        val retrieveProfileConsumer: Consumer<UserProfile> = Consumer {
            if (mSettingsHelper == null) {
                mSettingsHelper = SettingsHelper(it, this@CaloriesSettingsActivity)
                // Only the weight and height rows are added here; the full build still happens in
                // onServiceConnected.
                rebuildUnits()
            }
        }
        val retrieveProfileDisposable: Disposable = profileSingle.subscribe(retrieveProfileConsumer, logOnError)
        disposeOnDestroy(retrieveProfileDisposable)
    }

    /**
     * Build the settings elements
     */
    protected fun build() {
        // Each add call is followed by a placement call that sizes that row's container to
        // cellHeight and pads it by the span dimension.
        val f: SettingsFragment? = supportFragmentManager.findFragmentById(R.id.fragment_settings_setup_calories) as SettingsFragment?
        if (f != null) {
            mSettingsHelper!!.addWeight(f)
            val cellHeight: Int = resources.getDimensionPixelOffset(R.dimen.calorie_burn_cell_height)
            mSettingsHelper!!.addUnits(f)
            setLayoutViewPlacement(R.id.option_spinner_container_id, cellHeight)
            mSettingsHelper!!.addHeight(f)
            setLayoutPlacement(R.id.options_container_id, cellHeight)
            mSettingsHelper!!.addBirthDay(f)
            setLayoutPlacement(R.id.option_datetime_container_id, cellHeight)
            mSettingsHelper!!.addGender(f)
            // The gender row gets side margins and padding, unlike the other rows, which get
            // padding only.
            setGenderLayoutPlacement(R.id.option_radio_container_id, cellHeight)
            mSettingsHelper!!.addBodyType(f)
            setLayoutViewPlacement(R.id.option_spinner_container_id, cellHeight)
        }
    }

    /**
     * Full width, cellHeight tall, with padding on the left side only.
     */
    private fun setLayoutViewPlacement(id: Int, cellHeight: Int) {
        var linearLayout: View? = findViewById<View>(id)
        linearLayout!!.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cellHeight))
        linearLayout!!.setPadding(resources.getDimensionPixelOffset(R.dimen.calories_burn_goal_setup_span_dimen), 0, 0, 0)
    }

    /**
     * Full width, cellHeight tall, with equal left and right padding.
     */
    private fun setLayoutPlacement(id: Int, cellHeight: Int) {
        var linearLayout: View? = findViewById<View>(id)
        linearLayout!!.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cellHeight))
        linearLayout!!.setPadding(resources.getDimensionPixelOffset(R.dimen.calories_burn_goal_setup_span_dimen), 0, resources.getDimensionPixelOffset(R.dimen.calories_burn_goal_setup_span_dimen), 0)
    }

    /**
     * Builds params with left and right margins, then applies them with left and right padding as
     * well.
     */
    private fun setGenderLayoutPlacement(id: Int, cellHeight: Int) {
        val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, cellHeight)
        params.setMargins(resources.getDimensionPixelOffset(R.dimen.calories_burn_goal_setup_span_dimen), 0, resources.getDimensionPixelOffset(R.dimen.calories_burn_goal_setup_span_dimen), 0)
        setViewPadding(id, params)
    }

    /**
     * Applies the given params and pads both sides by the span dimension.
     */
    private fun setViewPadding(id: Int, params: LinearLayout.LayoutParams) {
        var linearLayout: View? = findViewById<View>(id)
        linearLayout!!.setLayoutParams(params)
        linearLayout!!.setPadding(resources.getDimensionPixelOffset(R.dimen.calories_burn_goal_setup_span_dimen), 0, resources.getDimensionPixelOffset(R.dimen.calories_burn_goal_setup_span_dimen), 0)
    }

    /**
     * Method is called every time any of the settings values change
     */
    protected fun updateCaloriesAccuracy() {
        // With no helper yet, accuracy is 0f.
        val currentProfile: UserProfile? = mSettingsHelper?.userProfile
        val accuracy: Float = if (currentProfile != null) currentProfile.calculateCaloriesAccuracy() else 0f
        if (mCaloriesAccuracyTextView != null) {
            var format: CharSequence? = getText(R.string.activity_calories_settings_calories_accuracy_format)
            // The format string must contain "%s"; its last occurrence is replaced by a rounded
            // percentage, for example 0.874 becomes round(87.4) = 87, shown as "87%".
            var formatOffset: Int = format.toString().lastIndexOf("%s")
            val builder: SpannableStringBuilder? = SpannableStringBuilder(format)
            builder!!.replace(formatOffset, formatOffset + 2,
                    java.lang.Math.round(100f * accuracy).toString() + "%")
            mCaloriesAccuracyTextView!!.setText(builder)
        }
        if (mDoneActionView != null) {
            // Done is shown only when UserProfile.isCaloriesSetupCompleteForAccuracy accepts the
            // accuracy; otherwise it is hidden again, so it can disappear after a later change.
            mDoneActionView!!.setVisibility(if (UserProfile.isCaloriesSetupCompleteForAccuracy(accuracy)) View.VISIBLE else View.INVISIBLE)
        }
    }

    /**
     * The listener is removed so the fragment no longer calls back into this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        setOnOptionValueChangeListenerToFragments(null)
        // unbindService on a connection that was never bound throws IllegalArgumentException, so
        // it is called only when onRetrieved set mServiceBound.
        if (mServiceBound) unbindService(mServiceConnection)
        mSettingsHelper = null
        mCaloriesAccuracyTextView = null
        mDoneActionView = null
    }

    /**
     * A method that sets the option value change listener of the fragment
     * that implements [OptionsFragment.OnOptionValueChangeListener]
     *
     * @param optionFragmentId   the fragment id
     * @param optionChangeListener the component that will listen to changes
     */

    private fun setOnOptionValueChangeListenerToFragmentWithId(optionFragmentId: Int,
                                                               optionChangeListener: OptionsFragment.OnOptionValueChangeListener?) {

        // If no fragment has this id, nothing is set.
        val f: OptionsFragment? = supportFragmentManager.findFragmentById(optionFragmentId) as OptionsFragment?
        if (f != null) {
            f.setOnOptionValueChangeListener(optionChangeListener)
        }
    }

    /**
     * A method that sets the option value change listener of the settings fragment
     * that implements [OptionsFragment.OnOptionValueChangeListener]
     *
     * @param optionChangeListener the component that will listen to changes
     */
    private fun setOnOptionValueChangeListenerToFragments(optionChangeListener: OptionsFragment.OnOptionValueChangeListener?) {
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_setup_calories, optionChangeListener)
    }

    /**
     * The helper applies the change to the profile first, so the unit check and the accuracy
     * update both read the updated values.
     */
    override fun onOptionValueChanged(optionsFragment: OptionsFragment, optionId: Int, previousValue: Any?, currentValue: Any?) {
        mSettingsHelper!!.onOptionValueChanged(optionsFragment, optionId, previousValue, currentValue)
        // Option id 16 is the one whose old and new values are compared for a units switch.
        if (optionId == 16) {
            unitChange(previousValue, currentValue)
        }
        updateCaloriesAccuracy()
    }

    override fun onOptionValueLaunchUri(optionsFragment: OptionsFragment, optionId: Int, launchUri: Uri): Boolean {
        return mSettingsHelper!!.onOptionValueLaunchUri(optionsFragment, optionId, launchUri)
    }

    private fun unitChange(previousValue: Any?, currentValue: Any?) {
        // A value of 0 maps to IMPERIAL, and null or any other number maps to METRIC; for example
        // 0 then 1 gives IMPERIAL against METRIC and rebuilds, while 1 then 2 gives METRIC for
        // both and does nothing.
        var then: UnitsType? = if (previousValue != null && (previousValue as Number).toInt() == 0)
            UnitsType.IMPERIAL
        else
            UnitsType.METRIC
        var now: UnitsType? = if (currentValue != null && (currentValue as Number).toInt() == 0)
            UnitsType.IMPERIAL
        else
            UnitsType.METRIC
        // Rows are rebuilt only when the units type really changed.
        if (!then!!.equals(now)) {
            rebuildUnits()
        }
    }

    /**
     * A helper method that rebuilds Height and Weight settings
     * when unit type change
     */
    private fun rebuildUnits() {
        // Only weight and height depend on units, so only those two rows are added again.
        val f: SettingsFragment? = supportFragmentManager.findFragmentById(R.id.fragment_settings_setup_calories) as SettingsFragment?
        if (f != null) {
            mSettingsHelper!!.addWeight(f)
            mSettingsHelper!!.addHeight(f)
        }
    }

    /**
     * Each call replaces the helper with one built from the retrieved profile, dropping edits held
     * by a previous helper.
     */
    override fun onRetrieved(userProfile: UserProfile) {
        //start fetching from service the most recent logged weight value
        mSettingsHelper = SettingsHelper(userProfile, this)

        // bind the service
        mServiceBound = true
        // BIND_AUTO_CREATE starts the service if needed, and BIND_IMPORTANT with BIND_ABOVE_CLIENT
        // raise its priority relative to this activity; the result arrives in mServiceConnection.
        bindService(Intent(this, CheckInsSyncService::class.java),
                mServiceConnection, BIND_ABOVE_CLIENT or BIND_IMPORTANT or BIND_AUTO_CREATE)
    }

    /**
     * Holds the saved-state key read in onCreate and the tag used for logging.
     */
    companion object {
        /**
         * a flag of the saved instance state
         */
        private const val SAVED_INSTANCE_USES_DEFAULT_PROFILE = "DefaultUserProfileUsed"
        /**
         * the logging tag
         */
        private val LOG_TAG: String = "CaloriesSettingsActivity"
    }

}
