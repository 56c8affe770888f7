/*
 * Launches the app through an abstract activity. It reads an optional LAUNCHED_FROM extra, syncs
 * app settings and then caches education library data. Whether that chain succeeds or fails, it
 * goes on to decide the login route. A logged-in user gets a premium-status check, after which
 * onUserLoggedIn runs and the profile is logged. Otherwise onUserNotLoggedIn runs. Subclasses
 * customise the outcome by overriding those two hooks or the parameterised launchAuthActivity.
 */
package com.tellalio.android.argus.launcher

import android.os.Bundle

import com.tellalio.android.argus.api.model.UserProfile
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.authentication.PremiumStatusHandler
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.UserProfileRepository
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl
import com.tellalio.android.argus.common.BaseCommonActivity
import com.tellalio.android.argus.education.EduLibService
import com.tellalio.android.argus.education.EduLibServiceImpl
import com.tellalio.android.argus.goal.GoalCache
import com.tellalio.android.argus.logs.UserProfileLogger
import com.tellalio.android.argus.logs.UserProfileLoggerImpl
import com.tellalio.android.argus.main_menu.MainActivity
import com.tellalio.android.argus.onboarding.ArgusParameters
import com.tellalio.android.argus.settings.VersionRetriever
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.logOnError
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ioCompletable

//Base class for the launchers of the application.
//It syncs settings, checks the login state and redirects to the proper activity.

abstract class BaseLauncherActivity : BaseCommonActivity() {
    companion object {

        /**
         * Intent extra key read in onCreate to record where the launch came from.
         */
        const val LAUNCHED_FROM = "LaunchedFrom"

        /**
         * Used when the extra is absent or holds null. It is also the value launchAuthActivity
         * compares against.
         */
        const val DEFAULT_LAUNCHED_FROM_VALUE = ""
    }

    val educationLibraryService: EduLibService = EduLibServiceImpl()

    /**
     * Written only in onCreate, before the settings chain starts, so every later step sees its
     * final value.
     */
    protected var launchedFrom = DEFAULT_LAUNCHED_FROM_VALUE

    private val userProfileLogger: UserProfileLogger = UserProfileLoggerImpl()

    private val userProfileRepository: UserProfileRepository = UserProfileRepositoryImpl()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        if (extras != null && extras.containsKey(LAUNCHED_FROM)) {
            // A key that is present but maps to null still falls back to the default here.
            launchedFrom = extras.getString(LAUNCHED_FROM) ?: DEFAULT_LAUNCHED_FROM_VALUE
        }
        loadSettingsAndStartInitialFlow()
    }

    /**
     * Education caching starts only after the settings sync emits. The error handler also calls
     * startInitialLoginFlow, so a failed sync or cache never blocks the launch.
     */
    private fun loadSettingsAndStartInitialFlow() {
        //Settings and Login Logic
        val disposable = AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode())
                .flatMapCompletable { educationLibraryService.cacheLibraryData() }
                .ioCompletable()
                .subscribe(
                        { startInitialLoginFlow() },
                        { logOnError(it); startInitialLoginFlow() }
                )
        // The subscription is registered with disposeOnDestroy, tying its lifetime to this
        // activity.
        disposeOnDestroy(disposable)
    }

    private fun startInitialLoginFlow() {
        if (SessionController.isUserLoggedIn()) {
            // A failed premium check is only logged. onPremiumStatusChecked runs in both the
            // success and the error case.
            val disposable = PremiumStatusHandler()
                    .checkAndSetUserStatus()
                    .subscribe { _, error ->
                        error?.apply { Log.e(error) }
                        onPremiumStatusChecked()
                    }
            disposeOnDestroy(disposable)
        } else onUserNotLoggedIn()
    }

    private fun onPremiumStatusChecked() {
        onUserLoggedIn()
        // Profile logging starts after onUserLoggedIn, whose default implementation has already
        // called finish.
        logLoggedInUser()
    }

    private fun logLoggedInUser() {
        // On success it logs both the fetched profile and the premium status read from
        // UserProfile. Errors are only logged.
        userProfileRepository.getUser()
                .subscribe(
                        {
                            userProfileLogger.logUserProfile(it)
                            userProfileLogger.logUserPremiumStatus(UserProfile.getPremiumStatus())
                        },
                        { logOnError(it) }
                )
    }

    /**
     * Starts authentication with clear-task, new-task and no-animation parameters. The no-arg
     * launchAuthActivity decides which values to pass here.
     */
    protected open fun launchAuthActivity(showDialog: Boolean?, launchedFrom: String?) {
        AuthenticationActivity.start(
                this,
                showDialog,
                launchedFrom,
                AuthenticationActivity.Params.CLEAR_TASK,
                AuthenticationActivity.Params.NEW_TASK,
                AuthenticationActivity.Params.NO_ANIMATION
        )
    }

    //region User States

    /**
     * Override this whenever you need to do different tasks,
     * such as launching a login page for social logins
     */
    open fun onUserNotLoggedIn() {
        // The no-arg overload builds the dialog and origin parameters and calls finish itself.
        launchAuthActivity()
        finish()
    }

    /**
     * Override this whenever you need do different tasks after
     * the user is logged in, such as calling an API to retrieve
     * current user status
     */
    open fun onUserLoggedIn() {
        launchMainActivity()
        // The goal refresh is started after MainActivity has been launched and before this
        // activity finishes.
        GoalCache.instance.updateGoalsFromUserProfileAsync()
        finish()
    }

    //endregion

    //region Activity Launching Methods

    protected fun launchMainActivity() = MainActivity.start(this)

    protected fun launchAuthActivity() {
        val argusParameters = ArgusParameters(this)
        var showDialog: Boolean? = null
        var launchedFromParam: String? = null
        // For example, a launchedFrom of "Widget" differs from the default, so showDialog becomes
        // true and "Widget" is passed on. When it matches the default in any case, showDialog
        // stays null.
        if (!launchedFrom.equals(DEFAULT_LAUNCHED_FROM_VALUE, ignoreCase = true)) {
            showDialog = true
            launchedFromParam = launchedFrom
        } else if (launchedFrom.isNotEmpty()) {
            launchedFromParam = launchedFrom
        }
        launchAuthActivity(showDialog, launchedFromParam)
        // The first-launch flag is cleared only after the authentication screen has been started.
        argusParameters.setIsFirstLaunch(false)
        finish()
    }

    //endregion
}
