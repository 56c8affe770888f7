/*
 * Signs the user out when an app-scheme URI with authority "signout" arrives. This happens only if
 * nobody is signed in or the "userid" query parameter matches the current session's user id. The
 * companion's signOut clears local caches and preferences, logs out of Google and Facebook, resets
 * check-in sync and the step counter, cancels scheduled jobs and drops the default session. It
 * then asks the server to log out the captured session and relaunches the launcher activity in a
 * fresh task. A private AsyncTask invalidates the Google token off the main thread and clears the
 * stored token only when that succeeds.
 */
package com.tellalio.android.argus.deeplink.handlers.handlers

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle

import com.tellalio.android.BaseApplication
import com.tellalio.android.argus.api.API
import com.tellalio.android.argus.api.APIException
import com.tellalio.android.argus.api.request.APIRequest
import com.tellalio.android.argus.api.request.LogoutRequest
import com.tellalio.android.argus.authentication.AuthenticationActivity
import com.tellalio.android.argus.authentication.GooglePlusUtils
import com.tellalio.android.argus.authentication.SessionController
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI
import com.tellalio.android.argus.deeplink.DeepLinkUtils
import com.tellalio.android.argus.deeplink.handlers.UriHandler
import com.tellalio.android.argus.googlefit.GoogleFitService
import com.tellalio.android.argus.googlefit.GoogleFitServiceImpl
import com.tellalio.android.argus.main_menu.LaunchHelper
import com.tellalio.android.argus.medicines.MedicineCache
import com.tellalio.android.argus.preferences.GoogleFitIHRPreferencesImpl
import com.tellalio.android.argus.preferences.IHRPreferencesImpl
import com.tellalio.android.argus.settings.SharedPreferencesHelper
import com.tellalio.android.argus.settings.OneTimeMessagesPreferencesHelper
import com.tellalio.android.argus.tracking.steps.StepCounterService
import com.tellalio.android.argus.utils.ContextUtils
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.logOnError
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.firebase.jobdispatcher.Driver
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.plus.Plus

class SignOutUriHandler : UriHandler {
    /**
     * Returns true only when signOut ran. A signout URI with a missing or mismatched user id while
     * someone is signed in is logged and declined, leaving the session intact.
     */
    override fun handleUri(context: Context, uri: Uri, options: Bundle?): Boolean {
        if (DeepLinkUtils.isAppScheme(uri) && "signout".equals(uri.authority, ignoreCase = true)) {
            val currentSession = SessionController.getDefaultSession()
            if (currentSession == null) {
                // We have no user currently signed in, proceed
                signOut(context, options)
                return true
            }
            // getQueryParameter returns null when the parameter is absent, so a bare signout URI
            // cannot end an active session.
            val userId = uri.getQueryParameter("userid")
            if (userId != null && userId == currentSession.userId) {
                // Sign out uri contains the id of currently signed in user, proceed
                signOut(context, options)
                return true
            }
            Log.w(LOG_TAG, "Sign out uri needs to contain \"userid\" query parameter equal to user id of currently signed in user!")
        }
        return false
    }

    /**
     * A task for invalidating Google token.
     */
    private class InvalidateGooglePlusTokenTask(private val mContext: Context,
                                                private val mToken: String) : AsyncTask<Void?, Void?, Boolean?>() {
        /**
         * Runs on a background thread. Any exception from invalidating the token is logged and
         * makes the result false instead of propagating.
         */
        override fun doInBackground(vararg p0: Void?): Boolean {
            var isInvalidated = false
            try {
                GoogleAuthUtil.invalidateToken(mContext, mToken)
                isInvalidated = true
            } catch (e: Exception) {
                Log.w(LOG_TAG, "API error occurred while attempting to invalidate Google token", e)
            }
            return isInvalidated
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            // doInBackground always returns a non-null Boolean, so this assertion holds for every
            // result it produced.
            val isInvalidated = result!!
            if (isInvalidated) {
                // Clear invalidated token
                GooglePlusUtils.getInstance().token = ""
                Log.d(LOG_TAG, "Google token invalidated")
            }
        }
    }

    companion object {
        private const val LOG_TAG = "SignOutUriHandler"
        private const val EMAIL_SCOPE = "email"
        /**
         * Order matters here. The session is read before setDefaultSession(null) so the server
         * logout can still use it, and the launcher is started last, after every local clear-up
         * step has been issued.
         */
        private fun signOut(context: Context, options: Bundle?) {
            val helper = OneTimeMessagesPreferencesHelper(context)
            helper.reset()
            MedicineCache.clear()

            // If signed in with Google, logout.
            val googleClient = GooglePlusUtils.getInstance().googleApiClient
            // Only a connected client is signed out. Token invalidation then continues
            // asynchronously and may finish after the launcher has started.
            if (googleClient != null && googleClient.isConnected) {
                Plus.AccountApi.clearDefaultAccount(googleClient)
                googleClient.disconnect()

                val token = GooglePlusUtils.getInstance().token
                InvalidateGooglePlusTokenTask(context, token).execute()
            }

            // If signed in with Facebook, logout.
            val session = SessionController.getDefaultSession()
            val accessToken = AccessToken.getCurrentAccessToken()
            // Facebook logout is skipped when no token exists or the token has expired.
            if (accessToken != null && !accessToken.isExpired) {
                LoginManager.getInstance().logOut()
            }

            // Reset check-in sync
            CheckinSyncServiceAPI.clearSync(context)

            //Called to reset step counter service
            StepCounterService.handleResettingStepCounter(context)

            // Finish current context if it is an activity
            ContextUtils.finishIfActivity(context)
            // Cleared after finishing the context but before the server request, which relies only
            // on the captured session.
            SessionController.setDefaultSession(null)
            //Clear the in-memory test profile data
            TestProfileRepositoryImpl.signOut()
            if (session != null) {
                // At this point there's a current session
                // Log out that session user
                val request = LogoutRequest(session)
                // The response arrives later. A failure is only logged, so local sign-out goes
                // ahead whatever the server answers.
                API.getInstance().asyncCallRequest<Boolean>(request, object : API.OnAPIAsyncResponse<Boolean> {
                    override fun onAPIRequestSuccess(sender: APIRequest<Boolean>, result: Boolean) {
                        if ("CM" == "ihr") {
                            val pref = IHRPreferencesImpl()
                            pref.isSignOut = true
                            pref.isGiftMeasurementPopup = false
                            AuthenticationActivity.start(context)
                        }
                    }

                    override fun onAPIRequestFailure(sender: APIRequest<Boolean>, error: APIException) {
                        // Failed to logout... Not an issue.
                        Log.w(LOG_TAG, "Could not log out user!", error)
                    }
                })
            }
            disableGoogleFitIntegration(context)
            cancelFirebaseDispatcher(context)
            SharedPreferencesHelper.setHasFilledExercises(false)
            SharedPreferencesHelper.setAlreadySeenCurriculumsScreen(false)
            // exercisesProvider may be null, and then no local exercise data is cleared.
            val exercisesProvider = (context.applicationContext as BaseApplication).exercisesProvider
            if (exercisesProvider != null) {
                exercisesProvider.provide(context).clearLocalExercisesData()
            }
            clearLegacyFitnessbuddyData(context)
            // The three flags discard the existing task and start the launcher class as the root
            // of a new one.
            val i = Intent(context, LaunchHelper.getLauncherClass())
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            // Marks the launch with an extra keyed by this class's simple name,
            // "SignOutUriHandler", set to true.
            i.putExtra(SignOutUriHandler::class.java.simpleName, true)
            ContextUtils.startActivity(context, i, options)
        }

        private fun clearLegacyFitnessbuddyData(context: Context) {
            // Clear legacy fitnessbuddy SharedPreferences.
            val sp = context.getSharedPreferences("FB_Pref", Context.MODE_PRIVATE)
            // apply writes asynchronously, so the cleared preferences may not be on disk yet when
            // signOut returns.
            sp.edit().clear().apply()
        }

        private fun cancelFirebaseDispatcher(context: Context) {
            val driver: Driver = GooglePlayDriver(context)
            val dispatcher: FirebaseJobDispatcher = FirebaseJobDispatcher(driver)
            // Cancels every job scheduled through the Google Play driver.
            dispatcher.cancelAll()
        }

        @SuppressLint("RxLeakedSubscription")
        private fun disableGoogleFitIntegration(context: Context) {
            val googleFitService: GoogleFitService = GoogleFitServiceImpl(GoogleFitIHRPreferencesImpl())

            // Disabling is skipped when integration is off. When it is on, the result is ignored
            // and errors go to logOnError, so sign-out does not wait for it.
            if (googleFitService.isIntegrationEnabled()) {
                googleFitService.disableIntegration(context).subscribe({
                    // Disabled
                }, logOnError)
            }
        }
    }
}
