/*
 * Runs the settings screen: a profile header, three option fragments (personal, advanced, units),
 * links to sub-settings screens, sign-out and a technical-support sheet. The profile arrives from
 * TestProfileRepositoryImpl; showUser wraps it in a SettingsHelper and, for a logged-in user,
 * binds CheckInsSyncService, whose connection callback fills the fragments through build() and
 * fades the ViewSwitcher from its progress child to the settings child. onResume fetches the
 * profile again, replaces the helper and rebuilds. onPause unbinds the service and writes the
 * helper's profile back unless sign-out was chosen. The lateinit settingsHelper is the state all
 * these paths share, so code that can run before the first profile arrives checks isInitialized.
 */
package com.tellalio.android.argus.settings

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.animation.AlphaAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.PremiumStatus
import com.tellalio.android.argus.api.model.UnitsType
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileManager
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder
import com.tellalio.android.argus.utils.ColorUtils
import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity
import com.tellalio.android.argus.events.CleverTapEventsLogger
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.rate.KnowledgeBaseActivity
import com.tellalio.android.argus.rate.SuggestionActivity
import com.tellalio.android.argus.rate.TechnicalSupportPresenter
import com.tellalio.android.argus.main_menu.ArgusIconMap
import com.tellalio.android.argus.settings.stepcounting.StepCountingSettingsActivity
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.KeyboardUtils
import com.tellalio.android.argus.utils.LOG_TAG
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.LooperAwareObservable
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.view.CenteredCustomFontView
import com.tellalio.android.sleeptime.settings.SleepTimeSettingsActivity

import io.reactivex.functions.BiConsumer

/**
 * Besides being the screen, it receives option changes from the settings fragments, acts as the
 * screen and dialog listener for TechnicalSupportPresenter, and watches premium status while
 * resumed.
 */
open class GeneralSettingsActivity :
    DisposableActivity(),
    OptionsFragment.OnOptionValueChangeListener,
    TechnicalSupportPresenter.Screen,
    TechnicalSupportPresenter.DialogStateListener,
    PremiumStatusHandler.PremiumWatcher {

    /**
     * Looked up lazily, so they are first read after setContentView; showUser and onResume hand
     * them to the current SettingsHelper.
     */
    protected val fullNameEditText: EditText by lazy { findViewById<EditText>(R.id.edit_text_user_full_name) }
    protected val quoteEditText: EditText by lazy { findViewById<EditText>(R.id.edit_text_user_quote) }

    private lateinit var userProfileFragment: UserProfileFragment
    /**
     * Child 0 is the progress view and child 1 the settings; onCreate shows child 0, and child 1
     * is shown after build() on service connection, or at once when no user is logged in.
     */
    private val mProgressSettingsSwitcher: ViewSwitcher by lazy {
        findViewById<ViewSwitcher>(com.tellalio.android.caloriesbuddy.R.id.view_switcher_progress_settings)
    }
    /**
     * Non-null only between a completed connection and onPause, which uses it to decide whether to
     * unbind.
     */
    private var checkInsSyncServiceBinder: CheckInsSyncServiceBinder? = null
    /**
     * Holds the result of bindService; it stays true when the binding was requested but never
     * connected, so onDestroy can still unbind.
     */
    private var isServiceBound: Boolean = false
    protected lateinit var settingsHelper: SettingsHelper

    /**
     * Cleared by the sign-out dialog so onPause skips saving the profile while signing out; reset
     * in onCreate.
     */
    var shouldUpdateUser: Boolean = true
    private var technicalSupport: View? = null

    private val mServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The connection can complete after the activity has finished; building views then
            // would touch a dead screen.
            if (ContextUtils.isGoneOrFinishing(this@GeneralSettingsActivity)) {
                return
            }
            Log.d(this.LOG_TAG, "Service connected")
            checkInsSyncServiceBinder = service as CheckInsSyncServiceBinder
            // The helper is normally created in showUser before the bind, but the guard keeps a
            // late or unexpected connection from reading an unset lateinit.
            if (::settingsHelper.isInitialized) {
                // The helper refreshes the profile weight from the service before build() adds the
                // weight row, so the row shows the updated value.
                settingsHelper.updateProfileWeight(checkInsSyncServiceBinder!!.service)
                build()
                mProgressSettingsSwitcher.displayedChild = 1
            }
        }

        // Only logs; the binder reference is kept, so onPause still unbinds this connection.
        override fun onServiceDisconnected(name: ComponentName) {
            Log.d(this.LOG_TAG, "Service disconnected")
        }
    }

    /**
     * The order matters: the layout must be set before any lazy view is read, and
     * userProfileFragment must be assigned before the setup helpers and updateViewsVisibility
     * touch it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // Start on the progress child until a profile has been built into the fragments.
        mProgressSettingsSwitcher.displayedChild = 0
        shouldUpdateUser = true

        // A non-nullable cast, so the layout must contain this fragment or the cast throws.
        userProfileFragment = supportFragmentManager.findFragmentById(R.id.fragment_user_profile) as UserProfileFragment
        val drawableHelper = TintDrawableHelper(this)
        setupUserSubscription()
        setupStepCountingView(drawableHelper)
        setupCalorieBurnView(drawableHelper)
        setupCaloriesView(drawableHelper)
        setupSleepTimeView(drawableHelper)
        setupHeartRateView(drawableHelper)
        setupSignOutView()
        setupTechnicalSupportView()
        updateViewsVisibility()

        // One drawable instance is shared by both profile fields.
        val controlDrawable = drawableHelper.getControlDrawable(
            null,
            null,
            null,
            R.drawable.edit_text_no_undersign_when_no_focus_mtrl_alpha
        )
        userProfileFragment.fullNameEditText.background = controlDrawable
        userProfileFragment.quoteEditText.background = controlDrawable

        val title = findViewById<TextView>(com.tellalio.android.caloriesbuddy.R.id.toolbar_text_view_title)
        val toolbar = findViewById<Toolbar>(com.tellalio.android.caloriesbuddy.R.id.toolbar)
        val changeBackgroundButton = findViewById<Button>(R.id.button_change_background)
        val containerUserBackground = findViewById<View>(R.id.container_user_background_picture)

        userProfileFragment.userIconImageView.setOnClickListener { onUserAvatarClick() }

        // Safe call: the layout may omit this button.
        changeBackgroundButton?.background = drawableHelper.getControlDrawable(
            null,
            ContextCompat.getColor(this, R.color.user_profile_change_background_color),
            null,
            R.drawable.button_mtrl_am_alpha
        )

        // Tapping the background picture or its container opens the same background photo dialog.
        userProfileFragment.userBackgroundImageView.setOnClickListener { onUserBackgroundChangeClick() }
        containerUserBackground.setOnClickListener { onUserBackgroundChangeClick() }
        title.setText(R.string.activity_title_settings)

        setSupportActionBar(toolbar)
        val color = ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color)
        val backDrawable = drawableHelper.getControlDrawable(
            color,
            color,
            null,
            R.drawable.abc_ic_ab_back_material
        )
        toolbar.navigationIcon = backDrawable
        // The keyboard is hidden first so it does not stay open over the previous screen.
        toolbar.setNavigationOnClickListener {
            KeyboardUtils.hideKeyboard(this)
            onBackPressed()
        }

        VersionPresenter.setVersion(findViewById(R.id.text_view_version))
        val tellalioLogo = findViewById<ImageView>(R.id.image_view_tellalio_logo)
        SecretSettingsOpener(tellalioLogo).enable()
        // Registers this activity on the three option fragments; onDestroy clears the same
        // registration with null.
        setOnOptionValueChangeListenerToFragments(this)
        // 300 ms fades for switching between the progress view and the settings.
        val animationIn = AlphaAnimation(0f, 1f).apply { duration = 300 }
        val animationOut = AlphaAnimation(1f, 0f).apply { duration = 300 }
        mProgressSettingsSwitcher.setInAnimation(animationIn)
        mProgressSettingsSwitcher.setOutAnimation(animationOut)
        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE)
    }

    /**
     * Fixed header layout: only the friends/following view is shown; premium-related parts are
     * hidden here and refreshViews may later show the badge.
     */
    private fun updateViewsVisibility() {
        userProfileFragment.friendsFollowingView.visibility = View.VISIBLE
        userProfileFragment.basic.visibility = View.GONE
        userProfileFragment.viewProfile.visibility = View.GONE
        userProfileFragment.arrowIcon.visibility = View.GONE
        userProfileFragment.userName.visibility = View.GONE
        userProfileFragment.premiumLayout.visibility = View.GONE
    }

    /**
     * Called by PremiumStatusHandler only while registered, which is between onResume and onPause.
     */
    override fun update(observable: LooperAwareObservable<PremiumStatus>, data: PremiumStatus) {
        refreshViews(PremiumStatus.isPremium(data))
    }

    /**
     * Only the badge depends on the flag: VISIBLE when premium is true, GONE otherwise; basic and
     * premium layout stay hidden in both cases.
     */
    private fun refreshViews(premium: Boolean) {
        val visibleWhenPremiumNotActive = if (premium) View.VISIBLE else View.GONE
        userProfileFragment.basic.visibility = View.GONE
        userProfileFragment.premiumLayout.visibility = View.GONE
        userProfileFragment.premiumBadge.visibility = visibleWhenPremiumNotActive
    }

    /**
     * Both subscriptions are disposed with the activity: the first handles a single fetch (result
     * or error), the second every later profile change.
     */
    private fun setupUserSubscription() {
        disposeOnDestroy(
            TestProfileRepositoryImpl.user
                .subscribe(
                    BiConsumer<UserProfile, Throwable> { userProfile, es ->
                        if (es != null) {
                            Log.e(
                                this.LOG_TAG,
                                "Failed to fetch user"
                            )
                        } else {
                            showUser(userProfile)
                            // The logged-in profile is set after showUser has created the helper
                            // from the same object.
                            UserProfileManager.setLoggedUserProfile(userProfile)
                        }
                    }
                )
        )

        disposeOnDestroy(
            TestProfileRepositoryImpl.userProfileChanges()
                .subscribe(
                    { userProfile ->
                        if (!::settingsHelper.isInitialized) {
                            UserProfileManager.setLoggedUserProfile(userProfile)
                            showUser(userProfile)
                        } else if (settingsHelper.userProfile != userProfile) {
                            UserProfileManager.setLoggedUserProfile(userProfile)
                            showUser(userProfile)
                        }

                    },
                    { logOnError(it) }
                )
        )
    }

    /**
     * The view's tag carries the enabled flag as a Boolean; each tap builds a new bottom-sheet
     * dialog from the custom layout.
     */
    private fun setupTechnicalSupportView() {
        technicalSupport = findViewById(R.id.action_technical_support)
        technicalSupport?.let { view ->
            setTechnicalSupportEnabled(true)
            view.setOnClickListener {
                val view = layoutInflater.inflate(R.layout.custom_dialog_technical_support, null)
                val customBottomSheetDialog = Dialog(this, R.style.MaterialDialogSheet)
                customBottomSheetDialog.setContentView(view)

                customBottomSheetDialog.setCancelable(true)
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the sheet spans the
                // screen bottom.
                customBottomSheetDialog.window!!.setLayout(-1, -2)
                customBottomSheetDialog.window!!.setGravity(Gravity.BOTTOM)
                customBottomSheetDialog.show()
                val knowledgeBaseIcon: CenteredCustomFontView =
                    customBottomSheetDialog.findViewById(R.id.knowledgeBaseIcon)
                val suggestionIcon: CenteredCustomFontView =
                    customBottomSheetDialog.findViewById(com.tellalio.android.caloriesbuddy.R.id.suggestionIcon)
                val reportBugIcon: CenteredCustomFontView =
                    customBottomSheetDialog.findViewById(R.id.reportBugIcon)
                val cancelIcon: CenteredCustomFontView =
                    customBottomSheetDialog.findViewById(com.tellalio.android.caloriesbuddy.R.id.cancelIcon)

                // Icon views show text glyphs looked up by key in ArgusIconMap.
                knowledgeBaseIcon.text = ArgusIconMap.getInstance().get("knowledge_base")
                suggestionIcon.text = ArgusIconMap.getInstance().get("technical_suggestion")
                reportBugIcon.text = ArgusIconMap.getInstance().get("report_bug")
                cancelIcon.text = ArgusIconMap.getInstance().get("cancel")

                customBottomSheetDialog.findViewById<View>(R.id.knowledgeBase).setOnClickListener {
                    startActivity(Intent(this, KnowledgeBaseActivity::class.java))
                    customBottomSheetDialog.dismiss()
                }
                customBottomSheetDialog.findViewById<View>(R.id.giveSuggestion).setOnClickListener {
                    startActivity(Intent(this, SuggestionActivity::class.java))
                    customBottomSheetDialog.dismiss()
                }
                customBottomSheetDialog.findViewById<View>(R.id.reportBug).setOnClickListener {
                    // A new presenter for each tap; passing this as dialog listener toggles the
                    // support tag while its dialog is shown.
                    val technicalSupportPresenter = TechnicalSupportPresenter()
                    technicalSupportPresenter.setDialogStateListener(this)
                    technicalSupportPresenter.open(this, null)
                    customBottomSheetDialog.dismiss()
                }
                customBottomSheetDialog.findViewById<View>(R.id.dialogButtonCancel).setOnClickListener {
                    customBottomSheetDialog.dismiss()
                }
            }
        }
    }

    /**
     * With an active session the sign-out deep link carries a userid query parameter; without one
     * the bare sign-out URI is used.
     */
    private fun setupSignOutView() {
        val view = findViewById<View>(R.id.action_sign_out)
        if (view != null) {
            view.setOnClickListener { v ->
                val uri: Uri
                val sessionController = SessionController.getDefaultSession()
                if (sessionController != null) {
                    uri = DeepLinkUtils.URI_SIGN_OUT.buildUpon()
                        .appendQueryParameter("userid", sessionController.userId)
                        .build()
                } else {
                    uri = DeepLinkUtils.URI_SIGN_OUT
                }
                showSignOutDialog(v, uri)
            }
        }
    }

    /**
     * Confirming clears the stored last activity, stops onPause from saving the profile, then
     * hands sign-out to the deep-link activity; Cancel only dismisses.
     */
    private fun showSignOutDialog(v: View, signOutUri: Uri) {
        val alertDialog = AlertDialog.Builder(v.context)
            .setTitle(R.string.dialog_sign_out_title)
            .setMessage(R.string.dialog_sign_out_message)
            .setPositiveButton(R.string.action_sign_out) { _: DialogInterface?, _: Int ->
                val preferences = this@GeneralSettingsActivity.getSharedPreferences(
                    "Calories_Weight",
                    MODE_PRIVATE
                )
                val editor = preferences.edit()
                editor.putString(LAST_ACTIVITY, "")
                editor.apply()
                shouldUpdateUser = false
                ParseDeepLinkActivity.launchDeepLinkActivity(this@GeneralSettingsActivity, signOutUri)
            }
            .setNegativeButton(R.string.action_cancel) { _, _ -> }
            .create()
        alertDialog.show()
    }

    /**
     * Passed enabled = true, so the heart-rate row is shown and clickable.
     */
    private fun setupHeartRateView(tintDrawableHelper: TintDrawableHelper) {
        setupOptionView(
            R.id.action_setup_heart_rate,
            R.id.image_button_go_to_heart_rate,
            {
                startActivityForResult(
                    Intent(this, InstantHeartRateSettingsActivity::class.java),
                    ACTIVITY_REQUEST_CODE_SUB_SETTINGS
                )
            }, tintDrawableHelper, true
        )
    }

    /**
     * Passed enabled = false, so the sleep-time row is hidden and gets no click handler.
     */
    private fun setupSleepTimeView(tintDrawableHelper: TintDrawableHelper) {
        setupOptionView(
            R.id.action_setup_sleepTime,
            R.id.image_button_go_to_sleep_time,
            {
                startActivityForResult(
                    Intent(this, SleepTimeSettingsActivity::class.java),
                    ACTIVITY_REQUEST_CODE_SUB_SETTINGS
                )
            }, tintDrawableHelper, false
        )
    }

    private fun setupCaloriesView(tintDrawableHelper: TintDrawableHelper) {
        setupOptionView(
            R.id.action_setup_calories,
            R.id.img_go_to_calories,
            {
                startActivityForResult(
                    Intent(this, CaloriesSettingsActivity::class.java),
                    ACTIVITY_REQUEST_CODE_SUB_SETTINGS
                )
            }, tintDrawableHelper
        )
    }

    /**
     * Overload for subclasses that always enables the row.
     */
    protected fun setupOptionView(
        layoutRes: Int,
        goDrawableRes: Int,
        onClickAction: Runnable,
        tintDrawableHelper: TintDrawableHelper
    ) {
        setupOptionView(layoutRes, goDrawableRes, onClickAction, tintDrawableHelper, true)
    }

    /**
     * A missing row id is ignored; an enabled row becomes visible, runs the action on tap and gets
     * a tinted go arrow if its button exists, while a disabled row is set GONE.
     */
    private fun setupOptionView(
        layoutRes: Int,
        goDrawableRes: Int,
        onClickAction: Runnable,
        tintDrawableHelper: TintDrawableHelper,
        enabled: Boolean
    ) {
        findViewById<View?>(layoutRes)?.let { view ->
            if (enabled) {
                view.visibility = View.VISIBLE
                view.setOnClickListener { onClickAction.run() }
                view.findViewById<ImageButton?>(goDrawableRes)
                    ?.setImageDrawable(
                        tintDrawableHelper.getControlDrawable(
                            null,
                            null,
                            null,
                            R.drawable.button_go_to_mtrl_am_alpha
                        )
                    )
            } else {
                view.visibility = View.GONE
            }
        }
    }

    private fun setupStepCountingView(tintDrawableHelper: TintDrawableHelper) {
        setupOptionView(
            R.id.action_setup_step_counting,
            R.id.img_go_to_step_counting,
            {
                startActivityForResult(
                    createStepCountingActivityIntent(StepCountingSettingsActivity::class.java),
                    ACTIVITY_REQUEST_CODE_SUB_SETTINGS
                )
            }, tintDrawableHelper
        )
    }

    private fun setupCalorieBurnView(tintDrawableHelper: TintDrawableHelper) {
        setupOptionView(
            R.id.action_calorie_burn_setup,
            R.id.img_go_to_calorie_burn,
            {
                startActivityForResult(
                    createCalorieBurnSetupActivityIntent(CaloriesSettingsActivity::class.java),
                    ACTIVITY_REQUEST_CODE_SUB_SETTINGS
                )
            }, tintDrawableHelper
        )
    }

    /**
     * Open so subclasses can change the intent, for example by adding extras, before it is
     * started.
     */
    protected open fun createStepCountingActivityIntent(activityToOpen: Class<StepCountingSettingsActivity>): Intent {
        return Intent(this, activityToOpen)
    }

    protected open fun createCalorieBurnSetupActivityIntent(activityToOpen: Class<CaloriesSettingsActivity>): Intent {
        return Intent(this, activityToOpen)
    }

    /**
     * Every result, including those from the sub-settings screens, is forwarded unchanged to the
     * profile fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d(this.LOG_TAG, "onActivityResult")
        userProfileFragment.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The premium observer added here is removed in onPause, so updates arrive only while resumed.
     */
    override fun onResume() {
        super.onResume()
        setTechnicalSupportEnabled(true)
        PremiumStatusHandler.addPremiumObserver(this)

        // Each resume fetches the profile again and replaces the helper, discarding edits held
        // only by the previous helper, then rebuilds the fragments without waiting for the
        // service.
        disposeOnDestroy(
            TestProfileRepositoryImpl.user
                .subscribe(
                    BiConsumer<UserProfile, Throwable> { userProfile, es ->
                        if (es != null) {
                            Log.e(
                                this.LOG_TAG,
                                "Failed to fetch user"
                            )
                        } else {
                            settingsHelper =
                                SettingsHelper(userProfile, this@GeneralSettingsActivity)
                            // The new helper takes over the name and about fields, so what is
                            // typed from now on is in the profile that onPause stores.
                            settingsHelper.userFullNameEditText = this.fullNameEditText
                            settingsHelper.userQuoteEditText = this.quoteEditText
                            // Assumes the fragments accept being filled again by a second build()
                            // call in the same screen.
                            UserProfileManager.setLoggedUserProfile(userProfile)
                            build()
                        }
                    }
                )
        )

    }

    /**
     * The pending photo path lives in a static field; storing it under IMAGE_PATH lets it be
     * restored after the activity is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("IMAGE_PATH", PictureProvider.mCurrentPhotoPath)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        PictureProvider.mCurrentPhotoPath = savedInstanceState.getString("IMAGE_PATH")
    }

    /**
     * Clears the fragment listeners first, then unbinds only if a bind is still outstanding, e.g.
     * one requested but not yet connected when onPause ran.
     */
    override fun onDestroy() {
        setOnOptionValueChangeListenerToFragments(null)
        if (isServiceBound) {
            unbindService(mServiceConnection)
            isServiceBound = false
        }
        super.onDestroy()
    }

    /**
     * Unbinds only a connected service; a bind still pending is left for onDestroy.
     */
    override fun onPause() {
        if (null != checkInsSyncServiceBinder) {
            unbindService(mServiceConnection)
            checkInsSyncServiceBinder = null
            isServiceBound = false
        }

        // Saving needs a helper and no pending sign-out; the saved profile is also logged as a
        // profile event.
        if (::settingsHelper.isInitialized and shouldUpdateUser) {
            TestProfileRepositoryImpl.updateUser(settingsHelper.userProfile, true)
            val mixPanelEventsLogger = CleverTapEventsLogger()
            mixPanelEventsLogger.logCleverTapUserProfileEvents(settingsHelper.userProfile)
        }

        // Removed before super.onPause so no premium update reaches a paused screen.
        PremiumStatusHandler.removePremiumObserver(this)
        super.onPause()
    }

    /**
     * Gives the view full width, the given height and horizontal padding from settings_view_dimen;
     * it fails with an exception when no view with this id is found.
     */
    private fun setLayoutPlacement(id: Int, heightValue: Int) {
        val layout = LinearLayout.LayoutParams(MATCH_PARENT, heightValue)
        val toSetLayout = findViewById<View>(id)
        toSetLayout.layoutParams = layout

        val paddingValue = getResources().getDimensionPixelOffset(R.dimen.settings_view_dimen)
        toSetLayout.setPadding(paddingValue, 0, paddingValue, 0)
    }

    /**
     * Precondition: settingsHelper must be set, which both callers ensure. Rows are added per
     * fragment in a fixed order, and each fragment is skipped when absent from the layout; the
     * container sizing follows the add that precedes it.
     */
    protected open fun build() {
        val personal = getFragmentById(R.id.fragment_settings_personal)
        val calorieCellHeight = getResources().getDimensionPixelOffset(R.dimen.calorie_cell_height)
        if (null != personal) {
            settingsHelper.addEditableFullName(personal)
            settingsHelper.addEmail(personal)
            settingsHelper.addWeight(personal)
            settingsHelper.addHeight(personal)
            setLayoutPlacement(R.id.options_container_id, calorieCellHeight)
            settingsHelper.addBirthDay(personal)
            setLayoutPlacement(R.id.option_datetime_container_id, calorieCellHeight)
            settingsHelper.addGender(personal)
        }
        // Adds the save-to-gallery switch and location client choice, then sizes their containers.
        val advancedSettings = getFragmentById(R.id.fragment_settings_advanced)
        if (null != advancedSettings) {
            settingsHelper.addSaveToPhotoGallery(advancedSettings)
            setLayoutPlacement(R.id.option_switch_container_id, calorieCellHeight)
            settingsHelper.addLocationClientType(advancedSettings)
            setLayoutPlacement(R.id.option_spinner_container_id, calorieCellHeight)
        }
        val units = getFragmentById(R.id.fragment_settings_units)
        if (null != units) {
            if ("CM".equals("GB", ignoreCase = true)) {
                settingsHelper.addGBUnits(units)
                setLayoutViewPlacement(R.id.option_spinner_container_id, calorieCellHeight)
            }
            settingsHelper.addUnits(units)
            setLayoutViewPlacement(R.id.option_spinner_container_id, calorieCellHeight)
        }
    }

    /**
     * Like setLayoutPlacement but with right padding only, taken from setup_span_dimen_right.
     */
    private fun setLayoutViewPlacement(id: Int, heightValue: Int) {
        val layout = LinearLayout.LayoutParams(MATCH_PARENT, heightValue)
        val toSetLayout = findViewById<View>(id)
        toSetLayout.layoutParams = layout

        val paddingValue = getResources().getDimensionPixelOffset(R.dimen.setup_span_dimen_right)
        toSetLayout.setPadding(0, 0, paddingValue, 0)
    }

    /**
     * Hook run instead of binding the service when no user is logged in; empty here.
     */
    protected open fun defaultBuild() {}

    /**
     * Returns null when no fragment has the id; a fragment of another type makes the cast throw.
     */
    protected fun getFragmentById(fragmentId: Int): SettingsFragment? {
        return supportFragmentManager.findFragmentById(fragmentId) as SettingsFragment?
    }

    private fun setOnOptionValueChangeListenerToFragmentWithId(
        optionFragmentId: Int,
        listener: OptionsFragment.OnOptionValueChangeListener?
    ) {
        // Missing fragments are skipped, so the same call works for layouts without all three.
        val fragment = supportFragmentManager.findFragmentById(optionFragmentId) as OptionsFragment?
        if (null != fragment) {
            fragment.setOnOptionValueChangeListener(listener)
        }
    }

    private fun setOnOptionValueChangeListenerToFragments(
        listener: OptionsFragment.OnOptionValueChangeListener?
    ) {
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_personal, listener)
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_units, listener)
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_advanced, listener)
    }

    /**
     * Changes are forwarded only once a helper exists; earlier changes are dropped.
     */
    override fun onOptionValueChanged(
        fragment: OptionsFragment,
        optionId: Int,
        from: Any?,
        to: Any?
    ) {
        if (::settingsHelper.isInitialized) {
            settingsHelper.onOptionValueChanged(fragment, optionId, from, to)

            // 16 is the units option
            if (optionId == 16) {
                // 0 means imperial and any other value or null means metric; e.g. from = 1, to = 0
                // gives METRIC to IMPERIAL, which differ, so weight and height rows are rebuilt.
                val toUnit =
                    if (to != null && (to as Number).toInt() == 0) UnitsType.IMPERIAL else UnitsType.METRIC
                val fromUnit =
                    if (from != null && (from as Number).toInt() == 0) UnitsType.IMPERIAL else UnitsType.METRIC

                if (toUnit !== fromUnit) {
                    rebuildUnits()
                }
            }

        }
    }

    /**
     * Returns whatever the helper decides for this option and URI.
     */
    override fun onOptionValueLaunchUri(fragment: OptionsFragment, optionId: Int, launchUri: Uri): Boolean {
        return settingsHelper.onOptionValueLaunchUri(fragment, optionId, launchUri)
    }

    /**
     * Ignored until a profile has produced a helper; 1 selects the avatar photo dialog, while the
     * background uses 2.
     */
    private fun onUserAvatarClick() {
        if (!::settingsHelper.isInitialized) {
            return
        }
        val title: CharSequence = getText(R.string.activity_settings_dialog_take_photo_title_add_avatar)
        settingsHelper.showTakePhotoDialog(this, title, 1)
    }

    private fun onUserBackgroundChangeClick() {
        if (!::settingsHelper.isInitialized) {
            return
        }
        val title: CharSequence = getText(R.string.activity_settings_dialog_take_photo_title_add_background)
        settingsHelper.showTakePhotoDialog(this, title, 2)
    }

    /**
     * Re-adds only weight and height, the rows whose display depends on the unit system.
     */
    private fun rebuildUnits() {
        val personal = getFragmentById(R.id.fragment_settings_personal)
        if (personal != null) {
            settingsHelper.addWeight(personal);
            settingsHelper.addHeight(personal);
        }
    }

    /**
     * The flag is stored as the support view's tag and is a no-op when that view is absent.
     */
    private fun setTechnicalSupportEnabled(enabled: Boolean) {
        technicalSupport?.tag = enabled
    }

    /**
     * Gives TechnicalSupportPresenter the activity it works with.
     */
    override fun getActivity(): Activity {
        return this
    }

    /**
     * While the presenter's dialog is shown the support tag is false; dismissing sets it back to
     * true.
     */
    override fun onTechnicalSupportDialogShow() {
        setTechnicalSupportEnabled(false)
    }

    override fun onTechnicalSupportDialogDismiss() {
        setTechnicalSupportEnabled(true)
    }

    /**
     * The helper must exist before bindService, since onServiceConnected builds from it. A
     * logged-in user waits for the service before the settings appear; otherwise defaultBuild runs
     * and the settings show at once.
     */
    open fun showUser(profile: UserProfile) {
        Log.d(this.LOG_TAG, "onRetrieved")
        if (ContextUtils.isGoneOrFinishing(this)) {
            return
        }
        settingsHelper = SettingsHelper(profile, this)
        if (SessionController.isUserLoggedIn()) {
            isServiceBound = bindService(
                Intent(this, CheckInsSyncService::class.java),
                mServiceConnection,
                Context.BIND_AUTO_CREATE or Context.BIND_ABOVE_CLIENT or Context.BIND_IMPORTANT
            )
        } else {
            defaultBuild()
            mProgressSettingsSwitcher.displayedChild = 1
        }
        // Wired after the branch so both paths route the typed name and about text into this
        // helper's profile.
        settingsHelper.userFullNameEditText = this.fullNameEditText
        settingsHelper.userQuoteEditText = this.quoteEditText
        userProfileFragment.userName.visibility = View.GONE
        userProfileFragment.fullNameEditText.visibility = View.VISIBLE
        userProfileFragment.quoteEditText.visibility = View.VISIBLE
        // Name and about are copied only when present, so an absent value leaves the field's
        // current text.
        profile.name?.let {
            userProfileFragment.fullNameEditText.setText(it.toString())
        }
        profile.about?.let {
            userProfileFragment.quoteEditText.setText(it.toString())
        }
    }

    companion object {
        @JvmStatic
        val SAVED_INSTANCE_USES_DEFAULT_PROFILE: String = "DefaultUserProfileUsed"

        @JvmStatic
        val EXTRA_USER_PROFILE_TO_EDIT: String = "SettingsActivity:UserProfile"

        val PREF: String = "APP_Preferences"

        @JvmStatic
        val SHOW_TECHNICAL_SUPPORT: String = "show_technical_support"

        /**
         * One request code for every sub-settings launch; onActivityResult does not branch on it.
         */
        @JvmStatic
        private val ACTIVITY_REQUEST_CODE_SUB_SETTINGS: Int = 1335
        private val LOG_TAG: String = GeneralSettingsActivity::class.java.simpleName

        /**
         * Preference key cleared in the sign-out confirmation.
         */
        @JvmStatic
        private val LAST_ACTIVITY: String = "lastActivity"
    }
}
