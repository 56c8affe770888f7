/*
 * Shows a settings screen where the signed-in user edits the name and quote of a social profile
 * and saves it through TestProfileRepositoryImpl. onCreate subscribes to the repository's user.
 * When the user arrives, onUserReady styles the toolbar and the fragment's fields, then
 * subscribeUserChanges fetches the user again and listens for later changes, each of which feeds
 * showUser. showUser builds the SettingsHelper, fills the fields and wires the done button, so
 * every path that touches mSettingsHelper depends on it having run first. The companion start
 * methods build the launch intent, and the done intent and the default-profile flag survive
 * recreation through the saved-state bundle.
 */
package com.tellalio.android.argus.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.tellalio.android.argus.R
import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.utils.ColorUtils
import com.tellalio.android.argus.fragments.OptionsFragment
import com.tellalio.android.argus.fragments.OptionsFragment.OnOptionValueChangeListener
import com.tellalio.android.argus.utils.Asserts
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.TintDrawableHelper
import com.tellalio.android.argus.utils.framework.DisposableActivity
import com.tellalio.android.argus.utils.logOnError
import io.reactivex.functions.BiConsumer

/**
 *
 * Activity for editing the user's social profile settings.
 *
 */
class SocialSettingsActivity : DisposableActivity(), OnOptionValueChangeListener {

    /**
     * Intent started when the screen finishes for a non-default profile. It is read from the
     * launch extras on first creation and from the saved bundle after recreation.
     */
    private var mIntentToLaunchWhenDone: Intent? = null

    /**
     * Set to true when no profile to edit is passed in, and saved and restored so the choice
     * survives recreation. While it stays false, showUser finishes the screen.
     */
    private var mUsesDefaultProfile: Boolean = false

    /**
     * Toolbar done action. It is found in onUserReady and kept invisible until
     * updateDoneButtonState runs after showUser.
     */
    private lateinit var mDoneActionView: TextView

    private var mTintDrawableHelper: TintDrawableHelper? = null

    private lateinit var mSettingsHelper: SettingsHelper

    private var userProfile: UserProfile? = null

    /**
     * Assigned only in onUserReady, so onActivityResult and showUser assume the user has already
     * arrived.
     */
    private lateinit var userProfileFragment: UserProfileFragment

    /**
     * Initialize views and activity state on start.
     *
     * @param savedInstanceState Saved data.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_social_settings)

        // On a fresh start the extra comes from the launching intent; after recreation the copy
        // written in onSaveInstanceState is used instead.
        mIntentToLaunchWhenDone = if (savedInstanceState == null) {
            intent.getParcelableExtra(EXTRA_INTENT_TO_LAUNCH_WHEN_DONE)
        } else {
            savedInstanceState.getParcelable(EXTRA_INTENT_TO_LAUNCH_WHEN_DONE)
        }

        if (savedInstanceState != null) {
            mUsesDefaultProfile = savedInstanceState.getBoolean(SAVED_INSTANCE_USES_DEFAULT_PROFILE, false)
        }

        // View setup waits for the first user emission. The subscription is disposed with the
        // activity, so no callback arrives after destroy.
        val userDisposable = TestProfileRepositoryImpl.getUser().subscribe(
                ::onUserReady, logOnError
        )

        disposeOnDestroy(userDisposable)
    }

    private fun onUserReady(userProfile: UserProfile) {
        this.userProfile = userProfile
        // The cast throws if the layout holds a fragment of another type under this id.
        userProfileFragment = supportFragmentManager.findFragmentById(
                R.id.fragment_user_profile
        ) as UserProfileFragment

        mTintDrawableHelper = TintDrawableHelper(this)

        // These checks guard lateinit views in the fragment, since setting a background before
        // they exist would throw.
        if(userProfileFragment.isFullNameEditTextInitialized()) {
            val controlDrawableEditText = mTintDrawableHelper!!.getControlDrawable(null, null, null,
                    R.drawable.edit_text_no_undersign_when_no_focus_mtrl_alpha)
            userProfileFragment.fullNameEditText.background = controlDrawableEditText
        }

        if(userProfileFragment.isQuoteEditTextInitialized()) {
            val controlDrawableEditText = mTintDrawableHelper!!.getControlDrawable(null, null, null,
                    R.drawable.edit_text_no_undersign_when_no_focus_mtrl_alpha)
            userProfileFragment.quoteEditText.background = controlDrawableEditText
        }

        mTintDrawableHelper = TintDrawableHelper(this)
        mDoneActionView = findViewById(R.id.toolbar_done)

        // Hidden until showUser has built the settings helper, so the click handler cannot run
        // against an uninitialized helper.
        mDoneActionView.visibility = View.INVISIBLE
        val toolbarTitle = findViewById<View>(com.tellalio.android.caloriesbuddy.R.id.toolbar_text_view_title) as TextView

        val toolbar = findViewById<View>(com.tellalio.android.caloriesbuddy.R.id.toolbar_main) as Toolbar

        // Nullable cast: when the layout has no such button, the styling is skipped.
        val changeBackground = findViewById<View>(R.id.button_change_background) as Button?
        if (changeBackground != null) {
            changeBackground.background = mTintDrawableHelper!!.getControlDrawable(null,
                    ContextCompat.getColor(this, R.color.user_profile_change_background_color), null, R.drawable.button_mtrl_am_alpha)
        }

        updateViewsVisibility()

        toolbarTitle.setText(R.string.activity_title_social_settings)
        setSupportActionBar(toolbar)
        mTintDrawableHelper!!.setupToolbarBackgroundFromTheme(toolbar)
        mTintDrawableHelper!!.setupStatusBarBackgroundFromTheme(this)
        toolbarTitle.setTextColor(mTintDrawableHelper!!.toolbarColorStateList)
        toolbar.navigationIcon = mTintDrawableHelper!!.getToolbarDrawable(R.drawable.abc_ic_ab_back_material)
        // Applied after the theme-based toolbar background, so orange replaces it.
        if ("CM" == "CM") {
            toolbar.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.orange))
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Registers this activity with the personal options fragment; onDestroy clears the
        // registration again.
        setOnOptionValueChangeListenerToFragments(this)

        mDoneActionView.setTextColor(ContextCompat.getColor(this,
                R.color.settings_activity_toolbar_text_color))

        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.BLACK)

        ColorUtils.setToolbarTextAndIconColors(toolbar as ViewGroup,
                ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color))

        // Last: the repository may hand over the profile at once, and showUser needs the done
        // button found above.
        subscribeUserChanges()
    }

    /**
     * Switches the shared profile fragment into edit mode by hiding the read-only header pieces
     * and showing the two text fields.
     */
    private fun updateViewsVisibility() {
        userProfileFragment.friendsFollowingView.visibility = View.GONE
        userProfileFragment.basic.visibility = View.GONE
        userProfileFragment.viewProfile.visibility = View.GONE
        userProfileFragment.arrowIcon.visibility = View.GONE
        userProfileFragment.userName.visibility = View.GONE

        userProfileFragment.fullNameEditText.visibility = View.VISIBLE
        userProfileFragment.quoteEditText.visibility = View.VISIBLE
    }

    private fun showUser(userProfile: UserProfile) {
        // Determine which user we show settings for. If extra user profile not provider, use default logged in user.
        var userProfileToEdit: UserProfile? = null
        val intent = intent
        if (intent != null) {
            if (intent.getParcelableExtra<Parcelable>(EXTRA_USER_PROFILE_TO_EDIT) != null) {
                val parcelableExtra = intent
                        .getParcelableExtra<Parcelable>(EXTRA_USER_PROFILE_TO_EDIT)
                userProfileToEdit = parcelableExtra as UserProfile
            }

        }

        // Assign default user profile if there is no other given
        if (userProfileToEdit == null) {
            // Once true, the flag is never reset here, and it is written to the saved bundle.
            mUsesDefaultProfile = true
        }
        // Example: launched with EXTRA_USER_PROFILE_TO_EDIT on first creation, the flag stays
        // false, so the done intent is started and the activity finishes. finish only schedules
        // the close, so the rest of this method still runs.
        if (!mUsesDefaultProfile) {
            if (mIntentToLaunchWhenDone != null) {
                ActivityCompat.startActivity(this, mIntentToLaunchWhenDone!!, null)
            }
            finish()
        }


        // Rebuilt on every call, so each new profile emission replaces the copy that the done
        // button saves.
        mSettingsHelper = SettingsHelper(userProfile, this)
        // Removing each watcher before adding it keeps one watcher per field when showUser runs
        // several times.
        userProfileFragment.fullNameEditText.removeTextChangedListener(
                userProfileFragment.fullNameEditTextWatcher)
        userProfileFragment.fullNameEditText.addTextChangedListener(
                userProfileFragment.fullNameEditTextWatcher)
        userProfileFragment.quoteEditText.removeTextChangedListener(
                userProfileFragment.quoteEditTextWatcher)
        userProfileFragment.quoteEditText.addTextChangedListener(
                userProfileFragment.quoteEditTextWatcher)


        VersionPresenter.setVersion(findViewById<View>(R.id.text_view_version) as TextView)

        Asserts.assertNotNull("User profile cannot be null at this point!",
                userProfile)
        val userFullName = userProfile.firstName

        // Kotlin turns a null firstName into the string "null", so the second test keeps a missing
        // name from appearing as that text. A blank name leaves the field as it is.
        if (userFullName.toString().trim().length > 0 &&
                userProfile.firstName.toString() != "null") {
            userProfileFragment.fullNameEditText.setText(userProfile.firstName.toString())
        }

        val userQuote = userProfile.about

        // The quote goes through the same null and blank filter as the name.
        if (userQuote.toString().trim().length > 0 &&
                userProfile.about.toString() != "null") {
            userProfileFragment.quoteEditText.setText(userProfile.about.toString())
        }

        userProfileFragment.userIconImageView.setOnClickListener  {
            (onUserAvatarClick())
        }
        userProfileFragment.userBackgroundImageView.setOnClickListener  {
            (onUserBackgroundChangeClick())
        }

        // The checks run in order, and the first one that matches ends the click.
        mDoneActionView.setOnClickListener {
            // Without a session there is nothing to save, so the screen simply closes.
            if (SessionController.getDefaultSession() == null) {
                finish()
                return@setOnClickListener
            }

            // check required fields for not null
            if (userProfile.picture == null || userProfile.picture
                            .toString().trim().isEmpty()) {
                // Blocks saving until a picture is set; the dialog's only button dismisses it.
                AlertDialog.Builder(this@SocialSettingsActivity).setTitle(
                        getString(R.string.please_add_a_profile_picture))
                        .setPositiveButton(R.string.action_ok) { dialog, which -> dialog.dismiss() }
                        .create().show()
                return@setOnClickListener
            }

            // Non-empty text from the fragment takes priority over the full name field and is
            // saved as the name.
            if(userProfileFragment.text != null && userProfileFragment.text!!.length > 0) {
                mSettingsHelper.userProfile.name = userProfileFragment.text
                TestProfileRepositoryImpl.updateUser(mSettingsHelper.userProfile)
                finish()
                return@setOnClickListener
            }

            // Example: an empty field with a blank firstName shows the name prompt, while an empty
            // field with a stored firstName does nothing and the screen stays open.
            if (userProfileFragment.fullNameEditText.text.isEmpty()) {
                if (userProfile.firstName == null || userProfile.firstName
                        .toString().trim().isEmpty()) {

                    AlertDialog.Builder(this@SocialSettingsActivity).setTitle(
                            getString(R.string.please_add_a_name))
                            .setPositiveButton(R.string.action_ok) { dialog, which -> dialog.dismiss() }
                            .create().show()
                    return@setOnClickListener
                }
            } else {
                // Writes the typed name into the helper's profile and pushes it to the repository
                // before closing.
                mSettingsHelper.userProfile.name = userProfileFragment.fullNameEditText.text.toString()
                TestProfileRepositoryImpl.updateUser(mSettingsHelper.userProfile)
                finish()
            }
        }
        // Makes the done button visible now that the helper exists.
        updateDoneButtonState()
    }

    private fun subscribeUserChanges() {
        // Subscribe to user fetched
        val userDisposable = TestProfileRepositoryImpl.getUser().subscribe(
                BiConsumer{ userProfile: UserProfile?, throwable: Throwable? ->
                    if (throwable != null) {
                        // Fetch errors are only logged, and the screen stays as it is.
                        Log.e(LOG_TAG, "Failed to fetch user", throwable)
                        return@BiConsumer
                    }
                    if (userProfile != null) {
                        Log.d(LOG_TAG, "Show user from viewCreated")
                        // Shows the user the first time. After that, it shows the user only when
                        // the fetched profile differs by equals from the one the helper holds, so
                        // a repeat of the same profile does not reset the fields.
                        if (!::mSettingsHelper.isInitialized) {
                            showUser(userProfile)
                        } else if (userProfile != mSettingsHelper.userProfile) {
                            showUser(userProfile)
                        }
                    }
                })
        disposeOnDestroy(userDisposable)


        // Subscribe to user changes
        val userProfileObservable = TestProfileRepositoryImpl.userProfileChanges()

        // Each change pushed by the repository reruns showUser with no comparison, refilling the
        // fields and rebuilding the helper.
        val userProfileChangesDisposable = userProfileObservable
                .subscribe(
                        {
                            Log.d(LOG_TAG, "Show user from user changes!")
                            showUser(it)
                        },
                        logOnError
                )
        disposeOnDestroy(userProfileChangesDisposable)
    }

    /**
     * Passes every result to the profile fragment, which requires that onUserReady has already
     * assigned it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        userProfileFragment.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Keeps the default-profile flag and the done intent so that onCreate can restore them after
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(SAVED_INSTANCE_USES_DEFAULT_PROFILE, mUsesDefaultProfile)
        if (mIntentToLaunchWhenDone != null) {
            outState.putParcelable(EXTRA_INTENT_TO_LAUNCH_WHEN_DONE,
                    mIntentToLaunchWhenDone)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters this activity from the options fragment so it receives no callbacks after
        // destroy.
        setOnOptionValueChangeListenerToFragments(null)
    }

    private fun setOnOptionValueChangeListenerToFragmentWithId(
            optionFragmentId: Int, listener: OnOptionValueChangeListener?) {
        // Nullable cast: when no fragment exists under the id, nothing is registered.
        val optionsFragment = supportFragmentManager.findFragmentById(
                optionFragmentId) as OptionsFragment?
        if (optionsFragment != null) {
            optionsFragment.setOnOptionValueChangeListener(listener)
        }
    }

    private fun setOnOptionValueChangeListenerToFragments(listener: OnOptionValueChangeListener?) {
        setOnOptionValueChangeListenerToFragmentWithId(R.id.fragment_settings_personal, listener)
    }

    override fun onOptionValueChanged(fragment: OptionsFragment,
                                      optionId: Int, from: Any, to: Any) {
        // Option changes that arrive before showUser are dropped.
        if (::mSettingsHelper.isInitialized) {
            mSettingsHelper.onOptionValueChanged(fragment, optionId, from, to)
            updateDoneButtonState()
        }
    }

    override fun onOptionValueLaunchUri(fragment: OptionsFragment, optionId: Int,
                                        launchUri: Uri): Boolean {
        // Needs showUser to have run first, because reading the lateinit helper earlier throws.
        return mSettingsHelper.onOptionValueLaunchUri(fragment, optionId, launchUri)
    }

    /**
     * The helper exists here, because showUser builds it before setting this click listener.
     */
    private fun onUserAvatarClick() {
        val title = getText(R.string.activity_settings_dialog_take_photo_title_add_avatar)
        // 1: profile photo request
        mSettingsHelper.showTakePhotoDialog(this, title, 1)
    }

    private fun onUserBackgroundChangeClick() {
        val title =
                getText(R.string.activity_settings_dialog_take_photo_title_add_background)
        // 2: background image request
        mSettingsHelper.showTakePhotoDialog(this, title, 2)
    }


    /**
     * Makes the done action visible whenever the helper exists, whatever the setup-complete check
     * returns.
     */
    protected fun updateDoneButtonState() {
        if (::mSettingsHelper.isInitialized) {
            if (mSettingsHelper.userProfile.isSocialSetupComplete()) {
            }
            // switch even if user profile is not updated
            mDoneActionView.visibility = View.VISIBLE
        }
    }
    companion object {
        /** Logging identifier.  */
        private const val LOG_TAG = "SocialSettingsActivity"

        /** Send user profile to edit.  */
        const val EXTRA_USER_PROFILE_TO_EDIT = "SocialSettingsActivity:UserProfile"

        /** Intent to launch when the settings are done.  */
        const val EXTRA_INTENT_TO_LAUNCH_WHEN_DONE = "LaunchIntentWhenDone"

        private const val SAVED_INSTANCE_USES_DEFAULT_PROFILE = "DefaultUserProfileUsed"


        /**
         * Same as passing no done intent.
         */
        fun start(context: Context) {
            start(context, null)
        }

        fun start(context: Context, intentToStartWhenDone: Intent?) {
            // An Activity context goes through the options overload with no options. Other
            // contexts need FLAG_ACTIVITY_NEW_TASK, because Android requires a new task when an
            // activity is started from outside an activity.
            if (context is Activity) {
                start(context, intentToStartWhenDone, null)
            } else {
                val intent = Intent(context, SocialSettingsActivity::class.java)

                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                if (intentToStartWhenDone != null) {
                    intent.putExtra(EXTRA_INTENT_TO_LAUNCH_WHEN_DONE, intentToStartWhenDone)
                }
                context.startActivity(intent)
            }
        }

        /**
         * Adds the done intent as an extra only when one is given, and leaves the start to
         * ContextUtils with the options bundle.
         */
        fun start(context: Context, intentToStartWhenDone: Intent?,
                  options: Bundle?) {
            val intent = Intent(context, SocialSettingsActivity::class.java)
            if (intentToStartWhenDone != null) {
                intent.putExtra(EXTRA_INTENT_TO_LAUNCH_WHEN_DONE, intentToStartWhenDone)
            }
            ContextUtils.startActivity(context, intent, options)
        }

        /**
         * Define if user profile social setup in Social Setup activity is complete
         */
        fun shouldShowSocialSetupActivity(userProfile: UserProfile): Boolean {
            // True while social setup is incomplete.
            return !userProfile.isSocialSetupComplete()
        }
    }
}
