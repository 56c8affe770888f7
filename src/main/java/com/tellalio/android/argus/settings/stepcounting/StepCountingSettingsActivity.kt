/*
 * Shows and edits the step counting settings: it loads the user profile, fills the option
 * fragments through SettingsHelper, and passes option changes and Google Fit events to a State
 * object. The State is picked once from the launch intent. onCreate starts the profile lookup.
 * onRetrieved then creates settingsHelper, binds the state's service, adds the options, swaps the
 * progress view for the content and, last of all, attaches the option-change listener. Until that
 * point settingsHelper is null, so every method that uses settingsHelper!! must run only after
 * onRetrieved. Profile edits set a flag that makes onPause save the profile, and onDestroy
 * detaches the listeners and cleans up the service if it was bound.
 */
package com.tellalio.android.argus.settings.stepcounting

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.Toast
import android.widget.ViewSwitcher

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.authentication.UserProfileRetriever
import com.tellalio.android.argus.utils.ColorUtils
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.fragments.OptionsFragment.OnOptionValueChangeListener
import com.tellalio.android.argus.googlefit.GoogleFitConnectionEvent
import com.tellalio.android.argus.googlefit.GoogleFitService
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl
import com.tellalio.android.argus.googlefit.SensorsGoogleFitStepCounter
import com.tellalio.android.argus.settings.SharedPreferencesHelper
import com.tellalio.android.argus.settings.SettingsFragment
import com.tellalio.android.argus.settings.SettingsHelper
import com.tellalio.android.argus.settings.StepSettingsHelper
import com.tellalio.android.argus.tracking.steps.StepCounterService
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.utils.framework.DisposableActivity

import io.reactivex.disposables.Disposable

class StepCountingSettingsActivity : DisposableActivity(),
    OnOptionValueChangeListener,
    UserProfileRetriever.UserRetrieveListener {
    /**
     * Set to true only in onRetrieved after state.bindService(). onDestroy reads it so
     * cleanUpService runs only when a bind really happened, then resets it.
     */
    var isBind: Boolean = false
    /**
     * Stays null until the profile arrives in onRetrieved, and becomes null again in onDestroy, so
     * any call that uses it with !! before loading finishes would throw.
     */
    var settingsHelper: SettingsHelper? = null
    /**
     * Set by option ids 32, 33 and 34 in onOptionValueChanged and never cleared, so once set,
     * every later onPause saves the profile again.
     */
    private var hasProfileChanges = false

    /**
     * Set in initState during onCreate, before anything else reads it.
     */
    private lateinit var state: State

    private lateinit var googleFitService: GoogleFitService
    private lateinit var googleFitStepCounter: SensorsGoogleFitStepCounter

    private var userProfileRetriever: UserProfileRetriever? = null


    /**
     * initState must run before initProfileRetriever, because onRetrieved calls
     * state.bindService().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_step_counting_settings)
        googleFitService = GoogleFitServiceImpl()
        googleFitStepCounter = SensorsGoogleFitStepCounter()
        initState()
        initProfileRetriever()
        initSettingsPedometerOptionContainer()
        setupUi()
    }

    /**
     * Only CONNECTED goes on to authorization. INTERNET_FAILURE shows a toast but leaves the
     * selected option as it is. The other listed failures reset the client option to 0, and any
     * other event is ignored.
     */
    private fun onGoogleFitConnectionEvent(googleFitConnectionEvent: GoogleFitConnectionEvent) {
        when (googleFitConnectionEvent) {
            GoogleFitConnectionEvent.AUTHORIZATION_FAILURE -> onGoogleFitAuthorizationFailed()
            GoogleFitConnectionEvent.CONNECTED -> authorizeGoogleFitClient()
            GoogleFitConnectionEvent.DISCONNECTED -> onGoogleFitAuthorizationFailed()
            GoogleFitConnectionEvent.INTERNET_FAILURE -> showOfflineError()
            GoogleFitConnectionEvent.MISSING_ANDROID_PERMISSION -> onGoogleFitAuthorizationFailed()
            GoogleFitConnectionEvent.PLAY_SERVICES_FAILURE -> onGoogleFitAuthorizationFailed()
            else -> {
            }
        }
    }

    fun showOfflineError() {
        Toast.makeText(
            this,
            "Internet connection is required to make Google Fit connection",
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * A missing extras bundle or a missing key both count as false, so the DefaultState is used.
     * For example, the companion start() never sets the key.
     */
    private fun initState() {
        val intent = intent
        val extras = intent.extras

        if (extras?.getBoolean(GOOGLE_FIT_ONLY_KEY, false) == true) {
            state = GoogleFitOnlyState(this)
        } else {
            state = DefaultState(this)
        }
    }

    /**
     * The retrieval subscription is passed to disposeOnDestroy, tying it to this activity's
     * destroy.
     */
    private fun initProfileRetriever() {
        userProfileRetriever = UserProfileRetriever()
        userProfileRetriever!!.setRetrieveListener(this)
        val disposable: Disposable = userProfileRetriever!!.retrieveFromProfileRepository()
        disposeOnDestroy(disposable)
    }

    /**
     * On success the toast is shown and the state is told that Google Fit is active. Any error
     * takes the same path as a failed connection.
     */
    private fun authorizeGoogleFitClient() {
        val disposable = googleFitStepCounter.authorize(this).subscribe({
            Toast.makeText(this, "Google Fit connected!", Toast.LENGTH_LONG).show()
            state.onGoogleFitActivated()
        }) {
            onGoogleFitAuthorizationFailed()
        }

        disposeOnDestroy(disposable)
    }

    /**
     * The pedometer option fragment must exist, or the !! throws.
     */
    private fun onGoogleFitAuthorizationFailed() {
        Toast.makeText(this, R.string.google_fit_error, Toast.LENGTH_LONG).show()
        selectDefaultOption(getFragmentById(R.id.fragment_settings_pedometer_option)!!)
    }

    private fun selectDefaultOption(pedometerOptionsFragment: SettingsFragment) {
        // Value 0 is the client choice that does not count as enabled. onOptionValueChanged treats
        // only 1 as the enabled client.
        pedometerOptionsFragment.setOptionValue(SettingsHelper.OPTION_ID_STEP_COUNTER_CLIENT_TYPE, 0)
    }

    /**
     * Only request code 1 is handled. A RESULT_OK activates Google Fit, and any other result
     * resets the client option.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                state.onGoogleFitActivated()
            } else {
                onGoogleFitAuthorizationFailed()
            }
        }
    }

    /**
     * Needs settingsHelper, which is why it is called only from onUserLoadingFinished, after
     * onRetrieved has created it.
     */
    private fun addStrideOptions() {
        val fragment = getFragmentById(R.id.fragment_settings_stride_length)
        if (fragment != null) {
            settingsHelper!!.addStrideLengths(fragment)
        }
    }

    /**
     * The listener runs before the switch changes. When the prompt flag is on and the switch is
     * checked (so the user is turning it off), it asks for confirmation first. Otherwise it
     * toggles right away. For example, checked=true with the prompt on opens the dialog, and
     * Confirm then toggles the switch to false.
     */
    private fun addStepCountingOption() {
        var stepCountingListener: BeforeOptionCheckedListener? =
            BeforeOptionCheckedListener { compat ->
                val isShowPromptEnabled = SharedPreferencesHelper.isShowStepCountingPromptEnabled()
                val isChecked = compat.isChecked
                if (isShowPromptEnabled && isChecked) {
                    showConfirmTurnOffStepsDialog(compat)
                } else {
                    compat.toggle()
                }
            }
        // The flag is read again here to decide whether any listener is attached at all. The
        // listener checks it once more at tap time, because the dialog's checkbox can clear it
        // later.
        val isShowPromptEnabled = SharedPreferencesHelper.isShowStepCountingPromptEnabled()
        val fragment = getFragmentById(R.id.fragment_settings_step_counting)
        if (fragment != null) {
            if (!isShowPromptEnabled) {
                stepCountingListener = null
            }
            // The option shows as on if either Google Fit integration is enabled or the stored
            // step counting setting is on.
            val isStepCountingEnabled =
                googleFitService.isIntegrationEnabled || StepSettingsHelper.isStepCountingEnabled()
            settingsHelper!!.addStepCounting(
                fragment,
                state.stepCountingOptionTitle,
                isStepCountingEnabled,
                stepCountingListener
            )
        }
    }

    /**
     * Works the same way as the step counting option, but uses the notification prompt flag and
     * dialog.
     */
    private fun addStepCountingNotificationOption() {
        val notificationListener: BeforeOptionCheckedListener =
            BeforeOptionCheckedListener { compat ->
                if (SharedPreferencesHelper.isShowNotificationPromptEnabled() && compat.isChecked) {
                    showConfirmTurnOffNotificationDialog(compat)
                } else {
                    compat.toggle()
                }
            }

        val fragment = getFragmentById(R.id.fragment_settings_notification_option)
        val isShowPromptEnabled =
            SharedPreferencesHelper.isShowNotificationPromptEnabled()

        if (fragment != null) {
            // Whether the listener is attached depends on the notification prompt flag, and the
            // listener's own check reads the same flag.
            val listener = if (isShowPromptEnabled) notificationListener else null
            settingsHelper!!.addShowStepCountingNotification(
                fragment,
                listener
            )
        }
    }

    /**
     * The dialog cannot be cancelled, so only its buttons close it. Cancel dismisses it and leaves
     * the switch unchanged.
     */
    private fun showConfirmTurnOffNotificationDialog(notificationOption: SwitchCompat) {
        //if activity is already gone probably too late to display the dialog
        if (ContextUtils.isGoneOrFinishing(this)) {
            return
        }

        val confirmDialog =
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.settings_step_notification_confirm_title))
                .setCancelable(false)
                .setView(R.layout.dialog_confirm_step_notification_body)
                .setPositiveButton(R.string.action_confirm) { dialog, _ ->
                    val checkBox =
                        (dialog as Dialog).findViewById<AppCompatCheckBox>(
                            R.id.settings_dont_show_message
                        )
                    // Ticking "don't show" clears the prompt flag and removes the switch's touch
                    // listener before the toggle is applied.
                    if (checkBox != null && checkBox.isChecked) {
                        SharedPreferencesHelper.setShowNotificationPromptEnabled(false)
                        clearOnTouchListener(notificationOption)
                    }
                    notificationOption.toggle()
                }
                .setNegativeButton(R.string.action_cancel) { dialog, _ -> dialog.dismiss() }
                .create()
        confirmDialog.show()
        // This must come after show(), because the custom view set with setView is only inflated
        // once the dialog is shown. Before that the lookups return null and the !! in
        // setupTextOnClickAction would throw.
        setupTextOnClickAction(confirmDialog)
    }

    /**
     * Same flow as the notification dialog. The difference is that the checkbox clears the step
     * counting prompt flag.
     */
    private fun showConfirmTurnOffStepsDialog(stepCountingOption: SwitchCompat) {
        //if activity is already gone probably too late to display the dialog
        if (ContextUtils.isGoneOrFinishing(this)) {
            return
        }

        val confirmDialog: AlertDialog =
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.settings_step_counting_confirm_title))
                .setCancelable(false)
                .setView(R.layout.dialog_confirm_step_counting_body)
                .setPositiveButton(R.string.action_confirm) { dialog, _ ->
                    val checkBox =
                        (dialog as Dialog).findViewById<AppCompatCheckBox>(R.id.settings_dont_show_message)
                    if (checkBox != null && checkBox.isChecked) {
                        turnOffStepCounterPrompt()
                        clearOnTouchListener(stepCountingOption)
                    }
                    stepCountingOption.toggle()
                }
                .setNegativeButton(R.string.action_cancel) { dialog, _ -> dialog.dismiss() }
                .create()
        confirmDialog.show()
        setupTextOnClickAction(confirmDialog)
    }

    /**
     * Lets a tap on the label text toggle the checkbox as well. Both views must be in the dialog's
     * layout, or the !! throws.
     */
    private fun setupTextOnClickAction(confirmDialog: AlertDialog) {
        val dontShowMessageCheckbox =
            confirmDialog.findViewById<AppCompatCheckBox>(R.id.settings_dont_show_message)
        val dontShowMessageTextView =
            confirmDialog.findViewById<View>(R.id.settings_dont_show_message_text)
        dontShowMessageTextView!!.setOnClickListener { dontShowMessageCheckbox!!.toggle() }
    }

    private fun clearOnTouchListener(stepCountingOption: SwitchCompat) {
        stepCountingOption.setOnTouchListener(null)
    }

    private fun turnOffStepCounterPrompt() {
        SharedPreferencesHelper.setShowStepCountingPromptEnabled(false)
    }

    /**
     * The container lies over the client option, and its elevation of 10 keeps it on top so it
     * catches taps and shows the warning while visible. toggleSelectClientOptionEnabled decides
     * when it is visible.
     */
    private fun initSettingsPedometerOptionContainer() {
        val pedometerContainer = findViewById<FrameLayout>(R.id.settings_pedometer_option_container)
        pedometerContainer!!.setOnClickListener { showWarningMessageStepCountingIsOff() }
        ViewCompat.setElevation(findViewById(R.id.settings_pedometer_option_container), 10f)
    }

    /**
     * The toolbar colours are applied more than once here. The last call,
     * setToolBarBackgroundTheme, decides the final background and text colour.
     */
    private fun setupUi() {
        val helper = TintDrawableHelper(this)

        setSupportActionBar(findViewById<View>(R.id.toolbar_main) as Toolbar?)

        helper.setupToolbarBackgroundFromTheme(findViewById(R.id.toolbar_main))
        helper.setupStatusBarBackgroundFromTheme(this)

        val backButton = helper.getToolbarDrawable(R.drawable.abc_ic_ab_back_material)
        findViewById<Toolbar>(R.id.toolbar_main).navigationIcon = backButton
        findViewById<Toolbar>(R.id.toolbar_main).setNavigationOnClickListener { onBackPressed() }

        // Child 0 is the progress view. onUserLoadingFinished switches to child 1, and each switch
        // fades in and out over 300 ms.
        findViewById<ViewSwitcher>(R.id.view_switcher_progress_settings).displayedChild = 0
        val inAnim = AlphaAnimation(0f, 1f)
        val outAnimation = AlphaAnimation(1f, 0f)
        inAnim.duration = 300
        outAnimation.duration = 300
        findViewById<ViewSwitcher>(R.id.view_switcher_progress_settings).inAnimation = inAnim
        findViewById<ViewSwitcher>(R.id.view_switcher_progress_settings).outAnimation =
            outAnimation

        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.BLACK)

        ColorUtils.setToolbarTextAndIconColors(
            findViewById(R.id.toolbar_main),
            ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color)
        )
        val toolbar: Toolbar = findViewById(R.id.toolbar_main)

        setToolBarBackgroundTheme(helper, toolbar)
    }

    // Styles the toolbar according to the branding of this build ("CM")
    private fun setToolBarBackgroundTheme(
        tintDrawableHelper: TintDrawableHelper,
        toolbar: Toolbar
    ) {
        // Every branch compares the literal "CM" with another literal, so only the last condition
        // is true. The toolbar therefore always gets the theme background with black text and
        // icons.
        if ("CM" == "ihr") {
            tintDrawableHelper.setupToolbarBackgroundFromTheme(toolbar)
            ColorUtils.setToolbarTextAndIconColors(
                toolbar,
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
        } else if ("CM" == "FB") {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.workout))
            ColorUtils.setToolbarTextAndIconColors(
                toolbar,
                ContextCompat.getColor(this, R.color.white)
            )
        } else if ("CM" == "GB") {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
            ColorUtils.setToolbarTextAndIconColors(
                toolbar,
                ContextCompat.getColor(this, R.color.white)
            )
        } else if ("CM" == "CM") {
            tintDrawableHelper.setupToolbarBackgroundFromTheme(toolbar)
            ColorUtils.setToolbarTextAndIconColors(
                toolbar,
                ContextCompat.getColor(this, R.color.black)
            )
        }
    }

    /**
     * Returns null if no fragment has this id. A fragment that is not a SettingsFragment makes the
     * cast throw ClassCastException.
     */
    fun getFragmentById(fragmentId: Int): SettingsFragment? {
        return supportFragmentManager.findFragmentById(fragmentId) as SettingsFragment?
    }

    /**
     * The listeners are removed so the fragments no longer call back into this activity. The
     * service is cleaned up only if onRetrieved bound it.
     */
    override fun onDestroy() {
        super.onDestroy()
        setOnOptionValueChangeListenerToFragments(null)

        if (isBind) {
            state.cleanUpService()
            isBind = false
        }

        userProfileRetriever = null
        settingsHelper = null
    }

    /**
     * Passing null detaches the listener, and passing this attaches it. The same four option
     * fragments are covered each time.
     */
    private fun setOnOptionValueChangeListenerToFragments(listener: OnOptionValueChangeListener?) {
        setOnOptionValueChangeListenerToFragmentWithId(
            R.id.fragment_settings_stride_length,
            listener
        )
        setOnOptionValueChangeListenerToFragmentWithId(
            R.id.fragment_settings_step_counting,
            listener
        )
        setOnOptionValueChangeListenerToFragmentWithId(
            R.id.fragment_settings_pedometer_option,
            listener
        )
        setOnOptionValueChangeListenerToFragmentWithId(
            R.id.fragment_settings_notification_option,
            listener
        )
    }

    /**
     * Fragments that are absent are skipped without error.
     */
    private fun setOnOptionValueChangeListenerToFragmentWithId(
        optionFragmentId: Int,
        onOptionValueChangeListener: OnOptionValueChangeListener?
    ) {
        val fragment =
            supportFragmentManager.findFragmentById(optionFragmentId) as OptionsFragment?
        if (fragment != null) {
            fragment.setOnOptionValueChangeListener(onOptionValueChangeListener)
        }
    }

    /**
     * Saves the helper's current profile on each pause after any profile-related option has
     * changed.
     */
    override fun onPause() {
        super.onPause()

        if (hasProfileChanges) {
            val userProfile: UserProfile? = settingsHelper!!.userProfile
            TestProfileRepositoryImpl.updateUser(userProfile)
        }
    }

    /**
     * settingsHelper handles every change first, and then the option id picks any extra reaction.
     */
    override fun onOptionValueChanged(
        fragment: OptionsFragment,
        optionId: Int,
        from: Any,
        to: Any
    ) {
        settingsHelper!!.onOptionValueChanged(fragment, optionId, from, to)
        when (optionId) {
            // A change to option 32 refreshes the stride length values and marks the profile as
            // changed.
            32 -> {
                updateStrideLengths()
                hasProfileChanges = true
            }

            33, 34 -> hasProfileChanges =
                true

            50 -> {
                state.onStepCountingToggled(to as Boolean)
            }

            SettingsHelper.OPTION_ID_STEP_COUNTER_CLIENT_TYPE -> {
                // This is a reference comparison on the boxed values. When it matches, the method
                // returns before the state is told anything.
                if (from === to) {
                    return
                }
                // Only the value 1 means the client is enabled. For example, going from 0 to 1
                // calls handleStepCounterChange(true), and going from 1 to 0 calls it with false.
                val isClientEnabled = to as Int == 1
                Log.d(LOG_TAG, "option changed, from:$from to: $to")
                state.handleStepCounterChange(isClientEnabled)
            }

            51 -> {
                Log.d(LOG_TAG, "notification option changed, from:$from to: $to")
                state.handleShowNotificationChange(to as Boolean)
            }
        }
    }

    private fun updateStrideLengths() {
        val fragment = getFragmentById(R.id.fragment_settings_stride_length)
        if (fragment != null) {
            settingsHelper!!.updateStridesLength(fragment)
        }
    }

    /**
     * The order matters: settingsHelper must exist before the state binds and before options are
     * added. isBind is set only after bindService() returns.
     */
    override fun onRetrieved(userProfile: UserProfile) {
        //if activity is already gone probably too late to launch callback
        if (ContextUtils.isGoneOrFinishing(this)) {
            return
        }

        settingsHelper = SettingsHelper(userProfile, this)
        state.bindService()
        isBind = true
        updateStrideLengths()
        onUserLoadingFinished()
    }

    /**
     * The listener is attached only after every option has been added, so onOptionValueChanged
     * never runs before settingsHelper and the fragments are ready. The state decides both the
     * client option and whether the notification option appears.
     */
    fun onUserLoadingFinished() {
        addStepCountingOption()
        addStrideOptions()
        state.addStepCounterClientOption()
        if (state.shouldAddStepCountingNotificationOption) {
            addStepCountingNotificationOption()
        }
        updateStrideLengths()
        findViewById<ViewSwitcher>(R.id.view_switcher_progress_settings).displayedChild = 1
        setOnOptionValueChangeListenerToFragments(this)
    }

    /**
     * Shown when the overlay on the client option is tapped.
     */
    private fun showWarningMessageStepCountingIsOff() {
        //if activity is already gone probably too late to display the dialog
        if (ContextUtils.isGoneOrFinishing(this)) {
            return
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.activity_settings_step_client_disabled_title)
            .setMessage(R.string.activity_settings_step_client_message)
            .setPositiveButton(R.string.action_ok) { dialog, _ -> dialog.dismiss() }
            .create().show()
    }

    /**
     * Each event the integration stream emits goes to onGoogleFitConnectionEvent. An error is
     * logged and then handled as a failed authorization.
     */
    fun activateGoogleFit() {
        val authorizationDisposable = googleFitService.enableIntegration(this).subscribe({
            onGoogleFitConnectionEvent(it)
        }) { throwable ->
            Log.e(LOG_TAG, throwable)
            onGoogleFitAuthorizationFailed()
        }
        disposeOnDestroy(authorizationDisposable)
    }

    /**
     * The stored Google Fit preference is cleared before the state reacts.
     */
    fun deactivateGoogleFit() {
        SharedPreferencesHelper.setUseGoogleFit(false)
        state.onGoogleFitDeactivated()
    }

    /**
     * Depends on settingsHelper, so it works only once the profile has loaded.
     */
    override fun onOptionValueLaunchUri(
        fragment: OptionsFragment,
        optionId: Int,
        launchUri: Uri
    ): Boolean {
        return settingsHelper!!.onOptionValueLaunchUri(fragment, optionId, launchUri)
    }

    /**
     * Returns false while the profile is still loading, because settingsHelper is null then.
     */
    fun isGoogleFitClientOptionSelected(): Boolean {
        val fragment = getFragmentById(R.id.fragment_settings_pedometer_option)
        return settingsHelper != null && settingsHelper!!.isGoogleFitClientOptionSelected(
            fragment
        )
    }

    fun startStepCounterService() {
        StepCounterService.startStepCounter(this, false)
    }

    /**
     * The overlay is shown when the option is disabled and hidden when it is enabled, so taps
     * reach the client option only while it is enabled.
     */
    fun toggleSelectClientOptionEnabled(enabled: Boolean) {
        if (getFragmentById(R.id.fragment_settings_pedometer_option) != null) {
            val layout = findViewById<FrameLayout>(R.id.settings_pedometer_option_container)
            layout.visibility = if (enabled) View.GONE else View.VISIBLE
        }
    }


    companion object {
        val LOG_TAG = "StepCountingSettings"
        val GOOGLE_FIT_ONLY_KEY = "GOOGLE_FIT_ONLY_KEY"
        /**
         * Starts the activity without GOOGLE_FIT_ONLY_KEY, so initState picks the DefaultState.
         */
        fun start(context: Context) {
            val intent = Intent(context, StepCountingSettingsActivity::class.java)
            context.startActivity(intent)
        }
    }
}
