package com.tellalio.android.argus.authentication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.appsflyer.AppsFlyerLib;
import com.tellalio.android.argus.TellalioEventBus;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.PromoCodePostRequest;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.gcm.RegistrationIntentService;
import com.tellalio.android.argus.goal.GoalCache;
import com.tellalio.android.argus.logs.UserProfileLogger;
import com.tellalio.android.argus.logs.UserProfileLoggerImpl;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.functions.Action;

/**
 * Handles sign in to Argus
 */
public class SignInHandler {
    public static final String LOG_TAG = SignInHandler.class.getSimpleName();

    private final String PROMO_CODE_PREFERENCE_KEY = "PROMO_CODE";

    private static final String APP_PREFERNCES = "APP_Preferences";
    private static final String HAVE_PROMO_CODE = "HavePromoCode";

    private static String HANDLED_FROM = "handledFrom";
    private static String ARGUS = "Argus";
    public static final String ARGUS_USER_ID = "ArgusUserId";
    public static final String ARGUS_USER_EMAIL = "ArgusUserEMail";

    /**
     * The callback interface which is used to notify caller about the results of a sign in operation.
     */
    public interface Callback {

        /**
         * The callback method which is executed in case of sign in success, it receives the same session and user profile objects
         * which were returned from server.
         *
         * @param sessionRequest The sent request to Argus server.
         * @param session        The session created for sign in.
         * @param userProfile    The user profile of sign in user.
         */
        void onSignInSuccess(APIRequest<Session> sessionRequest, Session session, UserProfile userProfile);

        /**
         * The callback method which is executed in case of sign in failure, it receives the request and server error object.
         *
         * @param sessionRequest The sent request to Argus server.
         * @param exception      The server error object.
         */
        void onSignInFailure(APIRequest<Session> sessionRequest, APIException exception);
    }

    private Callback mCallback;
    private UserProfileLogger userProfileLogger = new UserProfileLoggerImpl();

    /**
     * Retrieves the callback the caller gets notified about the results of a sign in performed on server.
     *
     * @return The callback which gets notified in case of sign in success or failure.
     */
    public Callback getCallback() {
        return mCallback;
    }

    /**
     * Sets the callback the caller gets notified about the results of a sign in performed on server.
     *
     * @param callback The callback which needs to get notified in case of sign in success or failure.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Asynchronously performs sign in operation for the caller, it takes provided request and
     * sends it to server, and when receives success response, creates
     * {@link UserProfileRequest} to receive user profile for
     * retrieved session and sends it to server as well.
     *
     * @param request The request to perform.
     */
    public void performSignIn(APIRequest<Session> request) {
        // The response goes to mSessionOnAPIAsyncResponse, which reads mCallback only when each
        // response arrives, so set the callback before calling this. With no callback, both the
        // result and the error are dropped.
        API.getInstance().asyncCallRequest(request, mSessionOnAPIAsyncResponse);
    }

    /**
     * Executed upon successful sign in.
     */
    public void finishSignIn(DisposableActivity activity, final Session session, final UserProfile userProfile, boolean havePromoCode) {
        // Always shows the next screen. The three-argument overload below also ends up here with
        // havePromoCode true.
        finishSignIn(activity, session, userProfile, true, havePromoCode);
    }

    // Used as callback to handle response for login request.
    private API.OnAPIAsyncResponse<Session> mSessionOnAPIAsyncResponse = new API.OnAPIAsyncResponse<Session>() {
        @Override
        public void onAPIRequestSuccess(final APIRequest<Session> sessionRequest, final Session session) {
            UserProfileRequest userProfileRequest = new UserProfileRequest(session);
            // The session becomes the default before the profile is fetched. It stays the default
            // even if the profile request then fails and onSignInFailure is reported.
            SessionController.setDefaultSession(session);
            API.getInstance().asyncCallRequest(userProfileRequest, new API.OnAPIAsyncResponse<UserProfile>() {
                @Override
                public void onAPIRequestSuccess(APIRequest<UserProfile> request, UserProfile userProfile) {
                    if (mCallback != null) {
                        mCallback.onSignInSuccess(sessionRequest, session, userProfile);
                    }
                }

                @Override
                public void onAPIRequestFailure(APIRequest<UserProfile> request, APIException exception) {
                    if (mCallback != null) {
                        // A failed profile fetch is reported with the original session request,
                        // not the profile request.
                        mCallback.onSignInFailure(sessionRequest, exception);
                    }
                }
            });

        }

        @Override
        public void onAPIRequestFailure(APIRequest<Session> sessionRequest, APIException exception) {
            if (mCallback != null) {
                mCallback.onSignInFailure(sessionRequest, exception);
            }
        }
    };

    /**
     * Executed upon successful sign in.
     *
     * @param session     The session object returned by server as a result of successful sign in.
     * @param userProfile The user profile returned by server as a result of successful sign in.
     */
    public void finishSignIn(DisposableActivity activity, final Session session, final UserProfile userProfile) {
        // This call resolves to the (activity, session, profile, boolean havePromoCode) overload.
        // So this variant shows the next screen and also sets the stored promo-code flag.
        finishSignIn(activity, session, userProfile, true);
    }

    /**
     * Executed upon successful sign in.
     *
     * @param session     The session object returned by server as a result of successful sign in.
     * @param userProfile The user profile returned by server as a result of successful sign in.
     */
    public void finishSignIn(DisposableActivity context, final Session session, final UserProfile userProfile, boolean showScreen, boolean havePromoCode) {

        // Set the default session
        SessionController.setDefaultSession(session);
        // Set default user profile
        UserProfileManager.setLoggedUserProfile(userProfile);

        logUserToCrashlytics(session, userProfile);
        context.startService(new Intent(context, RegistrationIntentService.class));

        // Facebook event.
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putString("LoginSource", "login Email");

        logger.logEvent("Alogin-done", params);
        CleverTapEventsLogger clevertapLogger = new CleverTapEventsLogger();
        // Profiles without an email skip the CleverTap login identity, but the sign-in events are
        // still logged.
        if (userProfile.getEmail()!=null)
        {
            clevertapLogger.logOnUserLogin(userProfile.getEmail());

        }
        clevertapLogger.logSignUpEvent("Sign In", "Email");
        clevertapLogger.logProfile("Tellalio Application", "Calorie Mama");
        clevertapLogger.logProfile("MSG-push", true);

        // AppsFlyer event.
        AppsFlyerLib.getInstance().setCustomerUserId(userProfile.getId());
        AppsFlyerLib.getInstance().trackEvent(context, "af_login", null);

        PremiumPurchaseActivity.uploadAnyPendingReceipt(context.getApplicationContext());
        GoalCache.Companion.getInstance().updateGoalsFromUserProfileAsync();
        Action onStatusChecked = () -> {
            onStatusChecked(context, userProfile, showScreen, havePromoCode);
        };
        // Moving to the next screen, or finishing, happens only inside this action, after the
        // premium status check.
        checkAndSetUserStatus(context, onStatusChecked);
    }

    /**
     * The action runs once, whether the status check succeeds or fails. doOnError runs it before
     * the error reaches the subscriber, which only logs. The subscription is disposed with the
     * activity, so if the activity is destroyed first the action never runs.
     */
    private void checkAndSetUserStatus(DisposableActivity context, Action action) {
        PremiumStatusHandler premiumStatusHandler = new PremiumStatusHandler();
        context.disposeOnDestroy(premiumStatusHandler.checkAndSetUserStatus()
                .doOnError(e -> action.run())
                .subscribe(
                        userStatus -> action.run(),
                        error -> Log.e(LOG_TAG, error)
                )
        );
    }

    /**
     * Order matters: listeners hear of the sign-in, account activation is cleared, then this
     * screen navigates or finishes. Promo-code handling and profile logging follow.
     */
    private void onStatusChecked(DisposableActivity context, UserProfile userProfile, boolean showScreen, boolean havePromoCode) {
        TellalioEventBus.userSignedIn(context);

        IHRPreferences ihrPreferences = new IHRPreferencesImpl();
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences gbPreferences = context.getSharedPreferences(APP_PREFERNCES, 0);
        ihrPreferences.setActivateAccount(false);

        // When showScreen is false, the activity finishes and no new screen starts.
        if (showScreen) {
            PremiumPurchaseActivity.uploadAnyPendingReceipt(context.getApplicationContext());
            startNextScreen(context, createNextScreenBundle());
        } else {
            context.finish();
        }
        // This only ever sets the flag to true. Passing false leaves any earlier value in place.
        setProviderCode(havePromoCode, gbPreferences);
        postPromoCode(context);
        logUserThatSignedIn(userProfile);
    }

    private Bundle createNextScreenBundle() {
        return new Bundle();
    }

    /**
     * Null user id or email values are skipped rather than written as keys.
     */
    private void logUserToCrashlytics(final Session session, final UserProfile userProfile) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        String userId = session.getUserId();
        if (userId != null) {
            crashlytics.setUserId(userId);
            crashlytics.setCustomKey(ARGUS_USER_ID, userId);
        }
        String email = userProfile.getEmail();
        if (email != null) {
            crashlytics.setCustomKey(ARGUS_USER_EMAIL, email);
        }
    }

    /**
     * Executed upon successful sign in.
     *
     * @param signedInMethod The method the user used in order to sign in (Email/FB) the information is used for
     *                       statistical reasons.
     * @param session        The session object returned by server as a result of successful sign in.
     * @param userProfile    The user profile returned by server as a result of successful sign in.
     * @param showOverlay    Whether or not to add intro info layout to the dashboard
     */
    public void finishSignIn(DisposableActivity context, final Session session, final UserProfile userProfile,
                             final String signedInMethod, boolean showOverlay, boolean sendEmail, boolean havePromoCode) {
        // Set the default session
        SessionController.setDefaultSession(session);


        // Unlike the five-argument variant, this one does not call
        // UserProfileManager.setLoggedUserProfile. The repository is updated directly, so
        // logged-profile observers are not notified.
        logUserToCrashlytics(session, userProfile);

        context.startService(new Intent(context, RegistrationIntentService.class));

        PremiumPurchaseActivity.uploadAnyPendingReceipt(context.getApplicationContext());

        TestProfileRepositoryImpl.INSTANCE.updateUser(userProfile);

        GoalCache.Companion.getInstance().updateGoalsFromUserProfileAsync();

        // The promo code is posted only after the sign-up screen handling has run.
        Action onStatusChecked = () -> {
            onSignUpStatusChecked(context, userProfile, signedInMethod, showOverlay, havePromoCode, "Sign Up");
            postPromoCode(context);
        };

        checkAndSetUserStatus(context, onStatusChecked);
    }

    private void onSignUpStatusChecked(FragmentActivity context, UserProfile userProfile,
                                       String signedInMethod, boolean showOverlay, boolean havePromoCode, String eventName) {
        IHRPreferences ihrPreferences = new IHRPreferencesImpl();
        SharedPreferences gbPreferences = context.getSharedPreferences(APP_PREFERNCES, 0);
        ihrPreferences.setActivateAccount(false);

        TellalioEventBus.userSignedIn(context);

        AppsFlyerLib.getInstance().setCustomerUserId(userProfile.getId());
        AppsFlyerLib.getInstance().trackEvent(context, "af_login", null);

        // An empty method finishes the current activity. Any non-empty value builds the bundle and
        // opens the main screen.
        if (signedInMethod.length() > 0) {
            PremiumPurchaseActivity.uploadAnyPendingReceipt(context.getApplicationContext());
            onSignUpStartNextScreen(context, onSignUpCreateNextScreenBundle(context, userProfile, signedInMethod, showOverlay, eventName));
        } else {
            context.finish();
        }

        setProviderCode(havePromoCode, gbPreferences);
        logUserThatSignedIn(userProfile);
    }

    /**
     * Subclasses can override this to send sign-up users to a different screen than sign-in users.
     */
    protected void onSignUpStartNextScreen(Context context, Bundle extras) {
        starMainScreen(context, extras);
    }

    protected void startNextScreen(Context context, Bundle extras) {
        starMainScreen(context, extras);
    }

    private void starMainScreen(Context context, Bundle extras) {
        // These flags clear the existing task, so MainActivity becomes its only activity and Back
        // does not return to the sign-in screens.
        MainActivity.startWithFlags(context, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, extras);
    }

    /**
     * The method is matched case-insensitively. Anything other than facebook or google counts as
     * email. For example, "Google" gives source "Google" and AccountCreationMethod "Google", while
     * "password" gives "Email" and "email".
     */
    private Bundle onSignUpCreateNextScreenBundle(FragmentActivity context, UserProfile userProfile,
                                                  String signedInMethod, boolean showOverlay, String eventName) {
        String source = "";
        CleverTapEventsLogger clevertapLogger = new CleverTapEventsLogger();
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle eventNameBundle = new Bundle();
        Bundle logInBundle = new Bundle();

        if (userProfile.getEmail() != null) {
            clevertapLogger.logOnUserLogin(userProfile.getEmail());
        }

        // The Facebook "Signup Finish" event is sent only for the Facebook and Google branches.
        // The email branch always uses "Sign Up" instead of eventName.
        if (signedInMethod.equalsIgnoreCase("facebook")) {
            source = "Facebook";
            logInBundle.putBoolean("FromFBGPlus", true);
            logInBundle.putString("AccountCreationMethod", signedInMethod);
            eventNameBundle.putString("LoginSource", "login Facebook");
            logger.logEvent("Signup Finish", eventNameBundle);
            clevertapLogger.logSignUpEvent(eventName, "Facebook");

        } else if (signedInMethod.equalsIgnoreCase("google")) {
            source = "Google";
            logInBundle.putBoolean("FromFBGPlus", true);
            logInBundle.putString("AccountCreationMethod", signedInMethod);
            eventNameBundle.putString("LoginSource", "login Google");
            logger.logEvent("Signup Finish", eventNameBundle);
            clevertapLogger.logSignUpEvent(eventName, "Google");

        } else // Email
        {
            source = "Email";
            logInBundle.putBoolean("FromFBGPlus", false);
            logInBundle.putString("AccountCreationMethod", "email");
            eventNameBundle.putString("LoginSource", "login Email");
            clevertapLogger.logSignUpEvent("Sign Up", "Email");

        }

        clevertapLogger.logGeneralEventFromUserProfile(source);

        clevertapLogger.logProfile("Tellalio Application", "Calorie Mama");
        clevertapLogger.logProfile("MSG-push", true);

        // Read by the next screen to decide whether to add the intro overlay.
        logInBundle.putBoolean("ShowOverlay", showOverlay);

        return logInBundle;
    }

    /**
     * Executed upon successful sign in.
     *
     * @param signedInMethod The method the user used in order to sign in (Email/FB) the information is used for
     *                       statistical reasons.
     * @param session        The session object returned by server as a result of successful sign in.
     * @param userProfile    The user profile returned by server as a result of successful sign in.
     * @param showOverlay    Whether or not to add intro info layout to the dashboard
     */
    public void finishSignIn(DisposableActivity context, final Session session, final UserProfile userProfile,
                             final String signedInMethod, boolean showOverlay, boolean havePromoCode) {
        SessionController.setDefaultSession(session);

        logUserToCrashlytics(session, userProfile);

        context.startService(new Intent(context, RegistrationIntentService.class));

        PremiumPurchaseActivity.uploadAnyPendingReceipt(context.getApplicationContext());

        TestProfileRepositoryImpl.INSTANCE.updateUser(userProfile);

        GoalCache.Companion.getInstance().updateGoalsFromUserProfileAsync();

        // Same as the variant above, except no promo code is posted afterwards.
        checkAndSetUserStatus(context, () -> onSignUpStatusChecked(context, userProfile, signedInMethod, showOverlay, havePromoCode, "Sign Up"));
    }

    private void logUserThatSignedIn(UserProfile userProfile) {
        userProfileLogger.logUserProfile(userProfile);
    }

    private void setProviderCode(boolean havePromoCode, SharedPreferences gbPreferences) {
        if (havePromoCode) {
            gbPreferences.edit().putBoolean(HAVE_PROMO_CODE, true).apply();
        }
    }

    /**
     * The code is read from "GB_Preferences", not APP_Preferences. An empty string means no
     * pending code. On success the code is reset to empty so it is not sent again. On failure it
     * is kept and will be sent on the next sign-in.
     */
    private void postPromoCode(DisposableActivity context) {
        final SharedPreferences preferences = context.getSharedPreferences("GB_Preferences", 0);
        if (preferences.contains(PROMO_CODE_PREFERENCE_KEY)) {
            String promoCode = preferences.getString(PROMO_CODE_PREFERENCE_KEY, "");
            if (promoCode.length() > 0) {
                API.getInstance().asyncCallRequest(new PromoCodePostRequest(promoCode), new API.OnAPIAsyncResponse<String>() {
                    @Override
                    public void onAPIRequestSuccess(APIRequest<String> request, String response) {
                        preferences.edit().putString(PROMO_CODE_PREFERENCE_KEY, "").apply();
                        // This refreshes the user status after the code is accepted. The empty
                        // action means nothing follows the refresh.
                        checkAndSetUserStatus(context, () -> {
                        });
                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<String> request, APIException exception) {

                    }
                });
            }
        }
    }
}
