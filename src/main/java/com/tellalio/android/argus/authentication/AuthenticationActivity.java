/*
 * Shows the sign-in and sign-up screen and feeds the available sign-in routes into a
 * SignInHandler, which completes the sign-in. The routes are the email forms hosted in fragments,
 * Facebook, Google, and a token handed over by an external activity or intent extra. The static
 * start and createStartingIntent overloads turn Params values into intent flags and extras, which
 * readIntentParams and onCreate read back at launch. onCreate binds the check-ins sync service,
 * binds views through ButterKnife, builds the Google client and schedules the entry animations.
 * onActivityResult sends Google and token results to their handlers and forwards the other results
 * to the Facebook callback manager. The waiting flag, the sign-up switcher index, the Google
 * progress state and the allow-skip flag are carried across recreation in the saved instance
 * bundle.
 */
package com.tellalio.android.argus.authentication;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.FirstTimeLaunchController;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.TellalioSignRequest;
import com.tellalio.android.argus.api.request.FacebookSignRequest;
import com.tellalio.android.argus.api.request.GooglePlusSignRequest;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.preferences.secret_settings.SecretSettingsActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.utils.KeyboardWatcher;
import com.tellalio.android.argus.utils.KeyguardUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.utils.WindowUtils;
import com.tellalio.android.argus.utils.azb_models.ProviderCodeData;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

import hell.layouts.CheckablesGroup;
import hell.views.Checkable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens to the sign-in and sign-up fragments, the tab group, the Google API client and the
 * profile retriever, so those components report back through the callback methods further down
 * rather than through separate listener objects.
 */
public class AuthenticationActivity extends DisposableActivity
        implements SignInFragment.Listener, SignUpFragment.Listener,
        CheckablesGroup.OnItemCheckedChangeListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, UserProfileRetriever.UserRetrieveListener {
    static final String LOG_TAG = AuthenticationActivity.class.getSimpleName();

    /**
     * Keys for the saved instance bundle, written in onSaveInstanceState and read in onCreate. The
     * allow-skip flag is saved under INTENT_EXTRA_ALLOW_SKIP instead of a key of its own, so the
     * extra name and the bundle key are the same string.
     */
    private static final String SAVED_INSTANCE_WAITS_FOR_RESPONSE = "WAITS FOR RESPONSE";
    private static final String SAVED_INSTANCE_SIGN_UP_DUMMY_VIEW_SWITCHER_INDEX = "SIGN UP DUMMY VIEW SWITCHER INDEX";
    private static final String SAVED_INSTANCE_INCLUDE_FACEBOOK_LOGIN_STATUS_CALLBACK = "INCLUDE LOGIN STATUS CALLBACK";
    private static final String SAVED_INSTANCE_GOOGLE_PROGRESS = "sign_in_progress";
    /**
     * Read permissions requested by every logInWithReadPermissions call in onSignInWithFacebook.
     */
    private static final String[] FACEBOOK_PERMISSIONS = {"email", "public_profile", "user_friends"};
    /**
     * Request code for the Google sign-in activity and for resolution intents sent in
     * resolveSignInError. createErrorDialog also passes 0, so results from the Play services error
     * dialog reach the same branch of onActivityResult.
     */
    private static final int RC_SIGN_IN = 0;
    /**
     * Request code for the external bridge activity; on RESULT_OK its "code" extra is used as a
     * sign-in token, and the result then falls through to the Facebook handling.
     */
    private static final int RC_SIGN_IN_TOKEN = 1002;

    /**
     * Milliseconds onResume waits before reading the remote promo code and newsletter settings.
     */
    private static final int DELAY = 1500;
    private static final String HAVE_PROMO_CODE = "HavePromoCode";
    /**
     * Values of mSignInProgress: STATE_SIGN_IN means the user started Google sign-in, and
     * STATE_IN_PROGRESS means a resolution intent is outstanding, during which onConnectionFailed
     * stores no new resolution.
     */
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_SIGN_IN = 1;
    private static final int STATE_IN_PROGRESS = 2;
    public static final String INTENT_EXTRA_ALLOW_SKIP = "AuthenticationActivity:AllowSkip";
    public static final String INTENT_EXTRA_ON_BOARDING = "AuthenticationActivity:OnBoarding";

    /**
     * Name of the private preferences file holding the promo code flag and the program dialog
     * flag.
     */
    public static final String PREF = "APP_Preferences";

    /**
     * Extra keys and defaults for the launch source and the dialog flag; createStartingIntent
     * substitutes these defaults when the caller passes null.
     */
    protected static final String LAUNCHED_FROM = "LaunchedFrom";
    protected static final String LAUNCHED_FROM_DEFAULT_VALUE = "";
    protected static final String SHOW_DIALOG = "ShowDialog";
    protected static final boolean SHOW_DIALOG_DEFAULT_VALUE = false;

    /**
     * Extra keys that preselect a form. readIntentParams tests only whether the key is present, so
     * an extra holding false still selects the form.
     */
    protected static final String SELECT_LOGIN_FORM = "selectLoginForm";
    protected static final String SELECT_REGISTER_FORM = "selectRegisterForm";

    private static final String MESSAGE_KEY = "message";
    /**
     * Action of the external activity that onCreate starts for result under RC_SIGN_IN_TOKEN.
     */
    private static final String BRIDGE_ACTIVITY_INTENT = "com.tellalio.android.instantheartrate.full.BRIDGE_ACTIVITY";
    /**
     * Preference key set to true each time showSignupDialog displays its dialog.
     */
    public static final String PREF_PROGRAM_DIALOG = "mProgramDialog";
    /**
     * Milliseconds before the entry animation starts, and the length of the toolbar and container
     * slide-in animations.
     */
    private static final long SPLASH_SCREEN_DELAY = 500;
    private static final long POST_SPLASH_SCREEN_ANIMATION_DURATION = 500;
    /**
     * Locally stored profile, set by the repository subscription in onCreate and by onRetrieved.
     * onSignUpSuccess copies its fields into the server profile and completes sign-up only while
     * this is non-null.
     */
    private UserProfile mUserProfile;
    private UserProfileRetriever mUserProfileRetriever;
    private String launchedFrom = LAUNCHED_FROM_DEFAULT_VALUE;

    /**
     * Launch options read by createStartingIntent. Most add an intent flag or extra; APP_COMPAT
     * instead starts the activity at once through ActivityCompat when the context is an Activity.
     */
    public enum Params {
        ALLOW_SKIP,
        NEW_TASK,
        APP_COMPAT,
        NO_ANIMATION,
        ON_BOARDING,
        TOKEN_CODE,
        SHOW_OVERLAY,
        SELECT_LOGIN_FORM,
        SELECT_REGISTER_FORM,
        CLEAR_TASK,
        CLEAR_TOP,
        SHOW_CALORIES_SETUP
    }

    /**
     * The cast to Bundle selects the extras overload; a bare null would match both the Bundle and
     * the Boolean overloads and fail to compile as ambiguous.
     */
    public static void start(Context context, Params... params) {
        start(context, (Bundle) null, params);
    }

    /**
     * Starts a new task and clears the existing one with no transition, so the screen replaces the
     * whole back stack; NEW_TASK also lets a non-Activity context start it.
     */
    public static void start(Context context) {
        Intent startingIntent = createStartingIntent(context);
        startingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(startingIntent);
    }

    /**
     * With APP_COMPAT and an Activity context, createStartingIntent has already launched the
     * activity through ActivityCompat, so this method launches it only in the other cases, which
     * keeps one call from opening the screen twice.
     */
    public static void start(Context context, Bundle extras, Params... params) {
        final Intent startingIntent = createStartingIntent(context, extras, params);
        if (!contains(params, Params.APP_COMPAT) || !(context instanceof Activity)) {
            start(context, startingIntent);
        }
    }


    /**
     * Sets the allow-skip extra from the argument directly, whether or not Params.ALLOW_SKIP is
     * among the params.
     */
    public static void start(Context context, Boolean allowSkip, Params... params) {
        final Intent startingIntent = createStartingIntent(context, params);
        startingIntent.putExtra(INTENT_EXTRA_ALLOW_SKIP, allowSkip);
        start(context, startingIntent);
    }

    public static void start(Context context, Boolean showDialog,
                             String launchedFrom, Params... params) {
        start(context, createStartingIntent(
                context,showDialog, launchedFrom, params));

    }

    /**
     * Null arguments fall back to defaults: for example (null, null) stores SHOW_DIALOG=false and
     * LAUNCHED_FROM="", so readIntentParams always finds both keys on intents built here.
     */
    public static Intent createStartingIntent(Context context, Boolean showDialog,
                                              String launchedFrom, Params... params) {

        final Intent startingIntent = createStartingIntent(context, params);
        final boolean mShowDialog = (showDialog == null) ? false : showDialog;
        final String mLaunchedFrom = (launchedFrom == null) ? "" : launchedFrom;
        startingIntent.putExtra(SHOW_DIALOG, mShowDialog);
        startingIntent.putExtra(LAUNCHED_FROM, mLaunchedFrom);
        return startingIntent;

    }

    /**
     * Each contained Params value adds one flag or extra. The extras bundle is used in two ways:
     * as activity options for the APP_COMPAT launch, and as the source of the "code" string for
     * TOKEN_CODE.
     */
    public static Intent createStartingIntent(Context context, Bundle extras, Params[] params) {
        Intent startingIntent = createStartingIntent(context);

        if (contains(params, Params.ALLOW_SKIP)) {
            startingIntent.putExtra(INTENT_EXTRA_ALLOW_SKIP, true);
        }

        if (contains(params, Params.NEW_TASK)) {
            startingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if(contains(params, Params.CLEAR_TASK)) {
            startingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        if(contains(params, Params.CLEAR_TOP)){
            startingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        if (contains(params, Params.NO_ANIMATION)) {
            startingIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        if (contains(params, Params.ON_BOARDING)) {
            startingIntent.putExtra(INTENT_EXTRA_ON_BOARDING, true);
        }

        // Side effect inside a builder method: with APP_COMPAT and an Activity context the intent
        // is started at this point, with extras passed as the options bundle; any other context is
        // only logged.
        if (contains(params, Params.APP_COMPAT)) {
            if (context instanceof Activity) {
                ActivityCompat.startActivity((Activity) context, startingIntent, extras);
            } else {
                Log.d("Context is not an Activity!");
            }
        }
        // Copies the "code" value into TOKEN_CODE, which onCreate uses to sign in immediately;
        // this branch reads extras, so callers passing TOKEN_CODE must supply a non-null bundle.
        if (contains(params, Params.TOKEN_CODE)) {
            startingIntent.putExtra("TOKEN_CODE", extras.getString("code"));
        }

        if (contains(params, Params.SHOW_OVERLAY)) {
            startingIntent.putExtra("SHOW_OVERLAY", true);
        }

        if(contains(params, Params.SELECT_LOGIN_FORM)){
            startingIntent.putExtra(SELECT_LOGIN_FORM, true);
        }

        if(contains(params, Params.SELECT_REGISTER_FORM)){
            startingIntent.putExtra(SELECT_REGISTER_FORM, true);
        }

        return startingIntent;
    }

    /**
     * Supplies null extras, so TOKEN_CODE must be passed through the Bundle overload, not this
     * one.
     */
    public static Intent createStartingIntent(Context context, Params... params) {
        return createStartingIntent(context, null, params);
    }

    public static Intent createStartingIntent(Context context) {
        return new Intent(context, AuthenticationActivity.class);
    }

    private static void start(Context context, Intent startingIntent) {
        context.startActivity(startingIntent);
    }

    /**
     * Linear search comparing with equals on each array element. An empty array gives false; a
     * null array or a null element throws NullPointerException.
     */
    protected static <T> boolean contains(T[] array, T element) {
        for (T arrayElement : array) {
            if (arrayElement.equals(element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * View fields filled by ButterKnife.bind in onCreate; they are null before that call. The
     * toolbar id comes from a different R class than the other views.
     */
    @BindView(R.id.root_view_authentication)
    protected ViewGroup mRootView;
    @BindView(R.id.view_animator_authentication_tabs)
    protected ViewAnimator mAuthenticationTabsViewAnimator;
    @BindView(R.id.checkables_group_authentication_tabs)
    protected CheckablesGroup mAuthenticationTabsController;
    @BindView(R.id.view_switcher_sign_up)
    protected ViewSwitcher mSignUpDummyViewSwitcher;
    @BindView(R.id.activity_authentication_app_textview)
    protected View mArgusTextview;
    @BindView(R.id.container_authentication)
    protected ViewGroup mSlideInContainer;
    @BindView(R.id.container_sign_in_with_facebook)
    protected ViewGroup mContainerSignInWithFacebook;
    @BindView(R.id.container_welcome)
    protected ViewGroup containerWelcome;
    @BindView(R.id.action_show_healthline_newsletter)
    protected TextView healthlineText;
    @BindView(R.id.checkbox)
    protected CheckBox checkbox;
    @BindView(R.id.action_show_provider_code_text)
    protected TextView providerCodeText;
    @BindView(R.id.providerCheckBox)
    protected CheckBox providerCheckBox;
    @BindView(R.id.healthlineView)
    protected ViewGroup healthLineView;
    @BindView(com.tellalio.android.caloriesbuddy.R.id.toolbar_main)
    protected Toolbar toolbar;
    @BindView(R.id.provideCodeView)
    protected ViewGroup provideCodeView;

    /**
     * Hides and shows the toolbar from the keyboard listener; created after binding because it
     * needs the bound toolbar and the allow-skip flag.
     */
    private ToolbarAnimator toolbarAnimator;
    /**
     * Newsletter settings read from AZB in displayHealthlineNewletterView. Each is overwritten
     * only when its key is present, so a value from an earlier resume stays in place if a later
     * read lacks the key.
     */
    private boolean showEnrollmentToggle;
    private String healthLineTextFromAZB;
    private boolean defaultCheckBox;
    /**
     * Last keyboard state reported by the keyboard listener; refreshFacebookContainerVisibility
     * reads it before fading the toolbar back in.
     */
    private boolean isKeyboardVisible;
    private KeyboardWatcher.SoftKeyboardToggleListener keyboardListener;
    /**
     * May be null when the layout has no skip button; showEnterAnimation checks for that before
     * using it.
     */
    Button skipButton;
    /**
     * Read from the SHOW_OVERLAY extra and passed to finishSignIn for Google and sign-up
     * completions.
     */
    private boolean showOverlay;
    /**
     * Handler used for delayed operations like resetting the hidden settings click counter.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Launch intent captured in onCreate; onNewIntent does not replace it, so later intents change
     * only showDialog.
     */
    private Intent intent;

    /**
     * Displayed child of the sign-up switcher: 0 is the welcome dummy and 1 is the sign-up form.
     * It is saved and restored so rotation keeps the form open.
     */
    private int mSignUpDummyViewSwitcherIndex;
    boolean showDialog = SHOW_DIALOG_DEFAULT_VALUE;

    /**
     * Created lazily by several callbacks through createSignInHandler. onDestroy clears its
     * callback and sets it to null, so a request finishing afterwards has no callback in this
     * activity.
     */
    private SignInHandler mSignInHandler;

    private int mHiddenSettingsClickCounter;
    /**
     * Resets the hidden settings tap count; posted by setupDeveloperExtras two seconds after a
     * tap, or at once on the seventh tap.
     */
    private final Runnable mHiddenSettingsResetClickCounterRunnable = () -> mHiddenSettingsClickCounter = 0;

    /**
     * True between a fragment's begin callback and its outcome; setWaitsForResponse disables the
     * root view for that time, and the flag is saved for recreation.
     */
    private boolean mWaitsForResponse;
    /**
     * Re-entrancy guard for onCheckedChanged, so state changes made inside it that report back to
     * the listener are ignored.
     */
    private boolean mIgnorePageChange;
    private SharedPreferences prefs;
    /**
     * Controls the skip button and toolbar animations. The saved bundle takes priority over the
     * intent when it is set in onCreate.
     */
    boolean mAllowSkip;
    /**
     * Shared progress dialog for Google and token sign-in. Each new one dismisses the previous one
     * first, so at most one tracked through this field is showing.
     */
    private ProgressDialog ringProgressDialog;

    /**
     * Client created by the GooglePlusUtils singleton, with this activity registered as both
     * connection callback and failure listener.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * By default communication with Google is not in progress
     */
    private int mSignInProgress;

    /**
     * GooglePlus PendingIntent used to start appropriate activities when user interactions with sign in process are required
     */
    private PendingIntent mSignInIntent;

    /**
     * Created before super.onCreate; receives non-Google activity results forwarded from
     * onActivityResult so the Facebook SDK can deliver login outcomes.
     */
    private CallbackManager callbackManager;
    /**
     * Set to true when a Facebook login starts with a token already held, and carried through the
     * saved state bundle.
     */
    private boolean mIncludeLoginStatusCallback;

    /**
     * Error code of the latest connection failure stored in onConnectionFailed; createErrorDialog
     * uses it to choose and build the error dialog.
     */
    private int mSignInError;

    /**
     * Set from extras in readIntentParams and applied by setupForm once the stored profile has
     * been delivered.
     */
    private boolean selectLoginOnStart;
    private boolean selectRegisterOnStart;

    /**
     * Token from the first registered Facebook callback. It chooses the login path in
     * onSignInWithFacebook and decides whether onActivityResult re-enables the Facebook button.
     */
    private AccessToken accessToken;

    private ServiceConnection mServiceConnection;

    /**
     * On connection, asks the sync service for heart-rate check-ins with no record limit and shows
     * the description text when at least one exists. For example, a count of 3 shows it, and 0
     * hides it unless the onboarding skip case applies. The cursor is closed in finally even if
     * counting throws.
     */
    private class ServiceConnectionImplementation implements ServiceConnection {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceConnected(ComponentName, IBinder)");
            // The service can connect after mServiceConnection has been set; without this check a
            // late callback would run with no connection recorded.
            if (mServiceConnection != null) {
                final CheckInsSyncServiceBinder argusCheckInsSyncServiceBinder = (CheckInsSyncServiceBinder) service;
                final CheckInsSyncService argusCheckInsSyncService = argusCheckInsSyncServiceBinder.getService();
                if (argusCheckInsSyncService != null) {
                    final CheckInsCursor checkInsCursor = argusCheckInsSyncService.queryCheckInsByType("heartrate", null/* recordLimit */);
                    if (checkInsCursor != null) {
                        try {
                            boolean result = checkInsCursor.getCount() > 0;
                            if (result) {
                                setAuthDescriptionTextVisibiliy(true);
                            } else {
                                setAuthDescriptionTextVisibiliy(false);
                            }
                        } finally {
                            if (!checkInsCursor.isClosed()) {
                                checkInsCursor.close();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            Log.d(LOG_TAG, "ServiceConnection.onServiceDisconnected(ComponentName)");
        }
    }

    /**
     * Adds keyguard-related window flags through WindowUtils while the window is attached;
     * onDetachedFromWindow clears them before calling super.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        WindowUtils.addKeyguardFlags(getWindow());
    }

    @Override
    public void onDetachedFromWindow() {
        WindowUtils.clearKeyguardFlags(getWindow());
        super.onDetachedFromWindow();
    }

    /**
     * Only showDialog is refreshed. The bridge activity launch that depends on it runs in
     * onCreate, so a new intent does not repeat that launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null && intent.hasExtra(SHOW_DIALOG)) {
            showDialog = intent.getBooleanExtra(SHOW_DIALOG, false);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Extras are read and the Facebook callback manager is created before super.onCreate, so
        // both are in place before the superclass begins restoring state.
        readIntentParams();
        registerFacebookCallbackManager();
        super.onCreate(savedInstanceState);
        mSignInHandler = createSignInHandler();
        // False on a fresh start; after recreation it restores the value saved in
        // onSaveInstanceState.
        mIncludeLoginStatusCallback = ((savedInstanceState != null) && savedInstanceState.getBoolean(SAVED_INSTANCE_INCLUDE_FACEBOOK_LOGIN_STATUS_CALLBACK, false));
        intent = getIntent();

        // Saved state wins over the intent: for example, a screen rotated after a launch with
        // allow skip keeps true from the bundle even if the intent is read no more.
        mAllowSkip = (savedInstanceState != null) ? savedInstanceState.getBoolean(INTENT_EXTRA_ALLOW_SKIP, false) :
                intent != null && intent.hasExtra(INTENT_EXTRA_ALLOW_SKIP) && intent.getBooleanExtra(INTENT_EXTRA_ALLOW_SKIP, false);

        // Bound here and unbound in onDestroy; the connection callback can update the description
        // text once the views below have been set up.
        setupServiceConnection();

        if(savedInstanceState != null){
            mSignInProgress = savedInstanceState.getInt(SAVED_INSTANCE_GOOGLE_PROGRESS, STATE_DEFAULT);
        }

        // The layout must be set before ButterKnife.bind, since binding looks the annotated ids up
        // in it; debug mode makes ButterKnife log its binding steps.
        setContentView(R.layout.activity_authentication);
        ButterKnife.setDebug(true);
        ButterKnife.bind(this);

        TintDrawableHelper tintDrawableHelper = new TintDrawableHelper(this);

        toolbarAnimator = new ToolbarAnimator(toolbar, mAllowSkip);

        setupSkipButton(tintDrawableHelper);
        setupThemeColors(tintDrawableHelper);

        // Preferences are opened here because showSignupDialog and finishSignInSuccess write to
        // them later.
        prefs = getSharedPreferences(PREF, MODE_PRIVATE);
        initializeGoogleClient();

        // A fresh start shows the welcome dummy (0); recreation restores the saved switcher index.
        mSignUpDummyViewSwitcherIndex = (savedInstanceState != null) ?
                savedInstanceState.getInt(SAVED_INSTANCE_SIGN_UP_DUMMY_VIEW_SWITCHER_INDEX, 0) : 0;
        View mSignUpDummy = findViewById(R.id.action_sign_up_dummy);
        ScrollView welcomeScrollView = findViewById(R.id.scroll_view_welcome);

        showArgusIcon();
        setupGoogleSignIn();
        setupDeveloperExtras();

        // onCheckedChanged and setupCheckableTabs map the checkable at index i to animator child
        // i, so the two counts must match.
        Asserts.assertTrue("Checkables group child count and animator child count must be equal!",
                mAuthenticationTabsViewAnimator.getChildCount() == mAuthenticationTabsController.getCheckableCount());

        setupFacebookSigninButton();

        if (mSignUpDummy != null) {
            mSignUpDummy.setOnClickListener(view -> showSignupView());
        }

        setupCheckableTabs();

        // Hidden on a fresh start until showEnterAnimation slides it in; visible at once when the
        // activity is recreated.
        mSlideInContainer.setVisibility(savedInstanceState == null ? View.GONE : View.VISIBLE);

        // The switcher is restored before refreshFacebookContainerVisibility runs, because that
        // method reads its displayed child.
        if (mSignUpDummyViewSwitcher != null) {
            mSignUpDummyViewSwitcher.setDisplayedChild(mSignUpDummyViewSwitcherIndex);
            refreshFacebookContainerVisibility();
        }

        setupWelcomeAnimations(welcomeScrollView);

        mAuthenticationTabsController.setOnItemCheckedChangeListener(this);

        // Restoring the waiting flag disables the root view again if a request was pending; only a
        // fresh start plays the entry animation.
        if (savedInstanceState != null) {
            setWaitsForResponse(savedInstanceState.getBoolean(SAVED_INSTANCE_WAITS_FOR_RESPONSE, false));
        } else {
            showEnterAnimation();
        }

        // The referrer is cleared to "" after use, so a non-empty referrer triggers the bridge
        // launch in one onCreate only.
        final String referrerValue = MainActivity.getReferrerValue();

        // Starts the bridge activity for a token when showDialog is set, when the launch source
        // equals a particular value in any letter case, or when a referrer is present.
        // resolveActivity guards against having no activity that handles the action.
        if (showDialog || launchedFrom.equalsIgnoreCase("ihr") || (referrerValue != null && referrerValue.length() > 0)) {
            final PackageManager pm = getPackageManager();
            final Intent intent = new Intent(BRIDGE_ACTIVITY_INTENT);
            if (intent.resolveActivity(pm) != null) {
                startActivityForResult(intent, RC_SIGN_IN_TOKEN);
            } else {
                Log.d(LOG_TAG, "No Intent available to handle action");
            }
            if (referrerValue != null && referrerValue.length() > 0) {
                MainActivity.setReferrerValue("");
            }
        }

        //if launched by IHR-CM , then show HRM signin activity pop up
        if (launchedFrom.equalsIgnoreCase("IHR-CM")) {
            // This value differs from the one tested above and equalsIgnoreCase compares whole
            // strings, so at most one of the two bridge launches runs for a given launch source.
            final PackageManager pm = getPackageManager();
            final Intent intent = new Intent(BRIDGE_ACTIVITY_INTENT);
            // Adds a message extra built from string resources and the app name; the block above
            // starts the same action without it.
            intent.putExtra(MESSAGE_KEY, getString(R.string.ihr_cm_deeplink_text, getString(R.string.app_name)));
            if (intent.resolveActivity(pm) != null) {
                startActivityForResult(intent, RC_SIGN_IN_TOKEN);
            } else {
                Log.d(LOG_TAG, "No Intent available to handle action");
            }
        }

        //sign in with tellalio, if available
        if (intent != null && intent.hasExtra("TOKEN_CODE")) {
            // The token usually comes from createStartingIntent copying the "code" value of its
            // extras under TOKEN_CODE.
            signInIntoArgusUsingTellalioToken(intent.getStringExtra("TOKEN_CODE"));
        }

        // Registered here and removed in onDestroy so the listener does not outlive the activity.
        setupKeyboardWatcher();

        // The subscription is disposed on destroy. setupForm runs on each emission, so the
        // requested form opens only once the stored profile has arrived, and the profile is ready
        // for the sign-up merge.
        disposeOnDestroy(TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(userProfile -> {
            this.mUserProfile = userProfile;
            setupForm();
        }));
    }

    @NonNull
    protected SignInHandler createSignInHandler() {
        return new SignInHandler();
    }

    /**
     * If both flags are set, the sign-in tab is checked first and then the sign-up form is opened.
     */
    private void setupForm() {
        if(selectLoginOnStart){
            showSignInView();
        }

        if(selectRegisterOnStart){
            showSignupView();
        }
    }

    /**
     * After SPLASH_SCREEN_DELAY the container is set INVISIBLE and slid in. When skipping is
     * allowed, the toolbar also slides down from one parent height above to its place, and the
     * toolbar and skip button become visible POST_SPLASH_SCREEN_ANIMATION_DURATION after that
     * animation starts, unless they already are.
     */
    private void showEnterAnimation() {
        mRootView.postDelayed(() -> {
            mSlideInContainer.setVisibility(View.INVISIBLE);
            showSlideInContainer();
            if (toolbar != null && mAllowSkip) {
                Animation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                // fillBefore applies the starting offset before the animation begins; fillAfter
                // false leaves no transform on the view once it ends.
                animation.setFillBefore(true);
                animation.setFillEnabled(true);
                animation.setFillAfter(false);
                animation.setDuration(POST_SPLASH_SCREEN_ANIMATION_DURATION);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mRootView.postDelayed( () -> {
                            if (toolbar != null && mAllowSkip && toolbar.getVisibility() != View.VISIBLE && skipButton != null) {
                                toolbar.setVisibility(View.VISIBLE);
                                skipButton.setVisibility(View.VISIBLE);
                            }
                        }, POST_SPLASH_SCREEN_ANIMATION_DURATION);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // setAnimation attaches the animation so it starts when the view is next drawn,
                // rather than starting it immediately.
                toolbar.setAnimation(animation);
            }
        }, SPLASH_SCREEN_DELAY);
    }

    /**
     * Slides the container up from one parent height below. It becomes VISIBLE in
     * onAnimationStart, so it stays hidden until the motion actually begins.
     */
    private void showSlideInContainer() {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setFillBefore(true);
        animation.setFillEnabled(true);
        animation.setFillAfter(false);
        animation.setDuration(POST_SPLASH_SCREEN_ANIMATION_DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mSlideInContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mSlideInContainer.setAnimation(animation);
    }

    /**
     * Hides the toolbar and skip button while the soft keyboard is open and shows them when it
     * closes, recording the state for refreshFacebookContainerVisibility.
     */
    private void setupKeyboardWatcher() {
        keyboardListener = isKeyboardVisible -> {
            if (isKeyboardVisible) {
                toolbarAnimator.hide();
                skipButton.setVisibility(View.GONE);
            } else {
                toolbarAnimator.show();
                skipButton.setVisibility(View.VISIBLE);
            }
            this.isKeyboardVisible = isKeyboardVisible;
        };

        KeyboardWatcher.addKeyboardToggleListener(this, keyboardListener);
    }

    /**
     * Enables layout transitions on the containers and sets 200 ms cross-fades for the tab
     * animator and the sign-up switcher, so page changes fade in and out.
     */
    private void setupWelcomeAnimations(ScrollView welcomeScrollView) {
        ViewUtils.setLayoutTransitionToAnimateAll(mSlideInContainer, true);
        ViewUtils.setLayoutTransitionToAnimateAll(welcomeScrollView, true);
        ViewUtils.setLayoutTransitionToAnimateAll(containerWelcome, true);
        ViewUtils.setLayoutTransitionToAnimateAll(mContainerSignInWithFacebook, false);

        Animation selectionChangedAnimationBeginning = new AlphaAnimation(0.0f, 1.0f);
        selectionChangedAnimationBeginning.setDuration(200);
        Animation selectionChangedAnimationEnding = new AlphaAnimation(1.0f, 0.0f);
        selectionChangedAnimationEnding.setDuration(200);

        mAuthenticationTabsViewAnimator.setInAnimation(selectionChangedAnimationBeginning);
        mAuthenticationTabsViewAnimator.setOutAnimation(selectionChangedAnimationEnding);
        if (mSignUpDummyViewSwitcher != null) {
            Animation signUpEnterAnimation = new AlphaAnimation(0.0f, 1.0f);
            signUpEnterAnimation.setDuration(200);

            Animation signUpExitAnimation = new AlphaAnimation(1.0f, 0.0f);
            signUpExitAnimation.setDuration(200);

            mSignUpDummyViewSwitcher.setInAnimation(signUpEnterAnimation);
            mSignUpDummyViewSwitcher.setOutAnimation(signUpExitAnimation);
        }
    }

    /**
     * Disables the tab that is already checked so it cannot be selected again, and shows the
     * matching animator page. For example, if tab 1 is checked, tab 1 is disabled and child 1 is
     * shown. With no checked id the lookup yields null, so every tab stays enabled.
     */
    private void setupCheckableTabs() {
        View mCurrentChild = mAuthenticationTabsController.findViewById(mAuthenticationTabsController.getCheckedId());
        int childCount = mAuthenticationTabsViewAnimator.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View currentTabView = (View) mAuthenticationTabsController.getCheckableAt(i);
            currentTabView.setEnabled(currentTabView != mCurrentChild);
            if (currentTabView == mCurrentChild) {
                mAuthenticationTabsViewAnimator.setDisplayedChild(i);
            }
        }
    }

    /**
     * Opens the sign-up form (switcher child 1), updates the Facebook container, and focuses the
     * email field with the keyboard. Only when that field exists does it also fade out the welcome
     * container and the toolbar and hide the toolbar.
     */
    public void showSignupView() {
        if (mSignUpDummyViewSwitcher != null) {
            mSignUpDummyViewSwitcherIndex = 1;
            mSignUpDummyViewSwitcher.setDisplayedChild(mSignUpDummyViewSwitcherIndex);
            refreshFacebookContainerVisibility();

            EditText editText = mSignUpDummyViewSwitcher.getChildAt(mSignUpDummyViewSwitcherIndex).findViewById(R.id.edit_text_email);

            if (editText != null) {
                KeyboardUtils.showSoftKeyboard(editText);
                // One fade-out animation is attached to both the welcome container and the
                // toolbar.
                Animation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(200);

                containerWelcome.setAnimation(animation);
                toolbar.setAnimation(animation);

                toolbar.setVisibility(View.GONE);
            }
        }
    }

    private void showArgusIcon() {
        final CenteredCustomFontView applicationIcon =
                findViewById(R.id.authentication_activity_application_icon);
        // The icon is drawn as text: the icon map gives the glyph stored under "running", and the
        // custom font view renders it.
        applicationIcon.setText(ArgusIconMap.getInstance().get("running"));
    }

    private void setupGoogleSignIn() {
        View mGoogleSignIn = findViewById(R.id.google_id);
        mGoogleSignIn.setOnClickListener(view -> onSignInWithGoogle());
    }

    /**
     * Opens SecretSettingsActivity after seven taps, each tap within two seconds of the previous
     * one. Each tap cancels the pending reset and schedules a new one; for example, a pause of
     * more than two seconds after tap 4 resets the count to 0, and the seventh quick tap resets it
     * at once and opens the screen.
     */
    private void setupDeveloperExtras() {
        if (mArgusTextview != null) {
            mArgusTextview.setOnClickListener(view -> {
                mHiddenSettingsClickCounter++;

                mHandler.removeCallbacksAndMessages(null);

                if (mHiddenSettingsClickCounter < 7) {
                    mHandler.postDelayed(mHiddenSettingsResetClickCounterRunnable, 2000);
                } else {
                    mHandler.post(mHiddenSettingsResetClickCounterRunnable);
                    SecretSettingsActivity.start();
                }
            });
        }
    }

    /**
     * Binds through the application context's intent to the check-ins sync service.
     * BIND_AUTO_CREATE creates the service if needed, and BIND_ABOVE_CLIENT with BIND_IMPORTANT
     * raise its priority relative to this client.
     */
    private void setupServiceConnection() {
        mServiceConnection = new ServiceConnectionImplementation();

        Context context = getApplicationContext();
        final Intent intent = new Intent(context, CheckInsSyncService.class);
        int flags = Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT;
        bindService(intent, mServiceConnection, flags);
    }

    private void setupFacebookSigninButton() {
        View mSignInWithFacebook = findViewById(R.id.action_sign_in_with_facebook);
        mSignInWithFacebook.setOnClickListener(this::onSignInWithFacebook);
    }

    private void setupThemeColors(TintDrawableHelper tintDrawableHelper) {
        tintDrawableHelper.setupStatusBarBackgroundFromTheme(this);

        if (toolbar != null) {
            tintDrawableHelper.setupToolbarBackgroundFromTheme(toolbar);
        }
    }

    /**
     * Resets the Google progress state to STATE_DEFAULT after the client is built.
     */
    private void initializeGoogleClient() {
        GooglePlusUtils gp = GooglePlusUtils.getInstance();
        gp.buildGoogleApiClient(this, this, this);
        mGoogleApiClient = gp.getGoogleApiClient();
        mSignInProgress = STATE_DEFAULT;
    }

    /**
     * Tints the skip text and its trailing arrow white. A tap shows the program dialog for
     * onboarding launches that allow skipping; otherwise it opens the main screen and asks
     * FirstTimeLaunchController to remind later.
     */
    private void setupSkipButton(TintDrawableHelper tintDrawableHelper) {
        skipButton = findViewById(R.id.action_skip);
        if (skipButton != null) {
            final int toolbarTextColor = ContextCompat.getColor(AuthenticationActivity.this, android.R.color.white);
            ColorStateList toolbarTextTintList = tintDrawableHelper.getToolbarColorStateList(null, toolbarTextColor, toolbarTextColor);
            skipButton.setTextColor(toolbarTextTintList);
            Drawable toolbarIcon =
                    tintDrawableHelper.getToolbarDrawable(null, toolbarTextColor, toolbarTextColor,
                            R.drawable.button_go_to_mtrl_am_alpha, PorterDuff.Mode.SRC_IN);
            skipButton.setCompoundDrawablesWithIntrinsicBounds(null, null, toolbarIcon, null);
            skipButton.setOnClickListener(v -> {
                // Both values are read from the launch intent, not from mAllowSkip, so a skip
                // allowed only by restored state does not open the dialog.
                if (intent != null && intent.hasExtra(INTENT_EXTRA_ON_BOARDING) && intent.getBooleanExtra(INTENT_EXTRA_ALLOW_SKIP, false)) {
                    showSignupDialog();
                } else {
                    MainActivity.start(AuthenticationActivity.this);
                    FirstTimeLaunchController launchController = new FirstTimeLaunchController(this);
                    launchController.remindMeLater();
                }
            });
        }
    }

    /**
     * Registers the main Facebook callback on the LoginManager singleton: on success the sign-in
     * request starts with the new token and the token is stored. Later login attempts in
     * onSignInWithFacebook register further callbacks on the same callback manager.
     */
    private void registerFacebookCallbackManager() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        signInIntoArgusUsingFacebookSession(loginResult.getAccessToken());
                        accessToken = loginResult.getAccessToken();
                    }

                    @Override
                    public void onCancel() {
                        //do nothing
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.e(LOG_TAG, "Error:" + e, e);
                    }
                });
    }

    /**
     * Runs before super.onCreate and reads only the launch intent; fields keep their defaults when
     * the extras are absent.
     */
    private void readIntentParams() {
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(SHOW_DIALOG)) {
                showDialog = extras.getBoolean(SHOW_DIALOG);
            }
            if (extras.containsKey(LAUNCHED_FROM)) {
                launchedFrom = extras.getString(LAUNCHED_FROM);
            }

            if(extras.containsKey("SHOW_OVERLAY")){
                showOverlay = extras.getBoolean("SHOW_OVERLAY");
            }

            if(extras.containsKey(SELECT_LOGIN_FORM)){
                selectLoginOnStart = true;
            }

            if(extras.containsKey(SELECT_REGISTER_FORM)){
                selectRegisterOnStart = true;
            }
        }
    }

    /**
     * On every resume, both remote settings reads are posted DELAY ms later on a handler bound to
     * the main thread's looper.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final Handler handler = new Handler();
        handler.postDelayed(this::setPromoCodeVisibility, DELAY);
        handler.postDelayed(this::displayHealthlineNewletterView, DELAY);
    }

    /**
     * A null provider code leaves the promo code view as it is; otherwise its enabled flag shows
     * or hides the view.
     */
    private void setPromoCodeVisibility() {
        final ProviderCodeData gbProviderCode = AZB.getGBProviderCode();
        if (gbProviderCode != null) {
            if (gbProviderCode.getEnabled()) {
                provideCodeView.setVisibility(View.VISIBLE);

            } else {
                provideCodeView.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Reads the nested map under "healthline_articles" and casts its values to boolean and String
     * without type checks. The section shows only when the toggle is true; the title and checkbox
     * take the stored values, which may still be null and false if no read has supplied them.
     */
    private void displayHealthlineNewletterView() {
        final HashMap<String, Object> healthlineArticlesData = AZB.getHealthlineArticles();

        if (healthlineArticlesData != null && healthlineArticlesData.containsKey("healthline_articles")) {
            final Map<String, Object> healthlineArticles = (HashMap<String, Object>) healthlineArticlesData.get("healthline_articles");

            if (healthlineArticles.containsKey("show_enrollment_toggle")) {
                showEnrollmentToggle = (boolean) healthlineArticles.get("show_enrollment_toggle");
            }

            if (healthlineArticles.containsKey("title")) {
                healthLineTextFromAZB = healthlineArticles.get("title").toString();
            }

            if (healthlineArticles.containsKey("default")) {
                defaultCheckBox = (boolean) healthlineArticles.get("default");
            }
        }

        if (showEnrollmentToggle) {
            healthLineView.setVisibility(View.VISIBLE);
        } else {
            healthLineView.setVisibility(View.GONE);
        }

        healthlineText.setText(healthLineTextFromAZB);
        checkbox.setChecked(defaultCheckBox);
    }

    /**
     * Does nothing when the activity is gone or finishing. The dialog has a bold custom title;
     * "no" cancels it, and "yes" leaves through the superclass back behaviour and schedules a
     * reminder. The preference flag is written as soon as the dialog is shown.
     */
    private void showSignupDialog() {
        if (ContextUtils.isGoneOrFinishing(this)) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView textView = new TextView(this);

        textView.setText(getString(R.string.sign_up_to_activate_health_program));
        textView.setPadding(getResources().getDimensionPixelOffset(R.dimen.margin), getResources().getDimensionPixelOffset(R.dimen.margin), getResources().getDimensionPixelOffset(R.dimen.margin), 0);
        textView.setGravity(Gravity.LEFT);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        textView.setTextSize(16);

        builder.setCustomTitle(textView);
        builder.setMessage(getString(R.string.choose_program_title));
        builder.setNegativeButton(getString(R.string.action_no), (dialog, id) -> dialog.cancel());
        builder.setPositiveButton(getString(R.string.action_yes), (dialog, id) -> {
            dialog.dismiss();
            // Calls the superclass back handler directly, which bypasses this class's tab and
            // switcher handling in onBackPressed.
            super.onBackPressed();
            final FirstTimeLaunchController launchController = new FirstTimeLaunchController(this);
            launchController.remindMeLater();
        });

        final AlertDialog alert = builder.create();

        alert.show();

        prefs.edit().putBoolean(PREF_PROGRAM_DIALOG, true).apply();
    }

    /**
     * Onboarding launches that allow skipping always show the program text, whatever the argument;
     * otherwise the argument chooses between the description text and GONE. Nothing happens if the
     * layout lacks the view.
     */
    public void setAuthDescriptionTextVisibiliy(boolean visibility) {

        TextView textDescription = findViewById(R.id.authentication_activity_application_icon_description);
        if(textDescription != null){
            if (intent != null && intent.hasExtra(INTENT_EXTRA_ON_BOARDING) && intent.getBooleanExtra(INTENT_EXTRA_ALLOW_SKIP, false)) {
                textDescription.setVisibility(View.VISIBLE);
                textDescription.setText(getString(R.string.heartrate_authentication_health_program));
            } else if (visibility){
                textDescription.setVisibility(View.VISIBLE);
                textDescription.setText(getString(R.string.heartrate_authentication_activity_description));
            } else{
                textDescription.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(SAVED_INSTANCE_WAITS_FOR_RESPONSE, mWaitsForResponse);
        outState.putInt(SAVED_INSTANCE_SIGN_UP_DUMMY_VIEW_SWITCHER_INDEX, mSignUpDummyViewSwitcherIndex);
        outState.putBoolean(SAVED_INSTANCE_INCLUDE_FACEBOOK_LOGIN_STATUS_CALLBACK, mIncludeLoginStatusCallback);
        outState.putInt(SAVED_INSTANCE_GOOGLE_PROGRESS, mSignInProgress);
        outState.putBoolean(INTENT_EXTRA_ALLOW_SKIP, mAllowSkip);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Forces the slide-in container visible after restore, so the entry animation that is
        // skipped on recreation never leaves it hidden.
        if (mSlideInContainer != null && mSlideInContainer.getVisibility() != View.VISIBLE) {
            mSlideInContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unbinds the sync service, logs out of Facebook while a valid token exists, and detaches the
     * sign-in handler callback before removing the keyboard listener, so late results and keyboard
     * events do not reach the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mServiceConnection);
        AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
        if(currentAccessToken != null && !currentAccessToken.isExpired()) {
            LoginManager.getInstance().logOut();
        }
        // Clean sign in callbacks.
        if (mSignInHandler != null) {
            mSignInHandler.setCallback(null);
            mSignInHandler = null;
        }
        KeyboardWatcher.removeKeyboardToggleListener(keyboardListener);
    }

    /**
     * A null runnable is ignored. When KeyguardUtils asks for an alert, the action runs only after
     * the dialog button is pressed, and that handler clears FLAG_SHOW_WHEN_LOCKED first; otherwise
     * the action runs immediately.
     */
    private void checkLockScreen(Runnable runnable){
        if (runnable == null) {
            return;
        }
        if (KeyguardUtils.displayKeyguardAlert()){
            KeyguardUtils.buildAlertDialog(AuthenticationActivity.this, (dialog, which) -> {
                // Clear the flag that shows this window over the lock screen.
                final Window window = getWindow();
                if (window != null) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                }

                runnable.run();
            }).show();
        } else {
            runnable.run();
        }
    }

    /**
     * Disables the button until onActivityResult decides from the token whether to enable it
     * again. Three paths follow: an expired token registers a new sign-in callback and logs in, a
     * valid token logs in directly, and no token registers a callback that does nothing before
     * logging in.
     */
    private void onSignInWithFacebook(View view) {
        checkLockScreen(() -> {
            view.setEnabled(false);

            if (accessToken != null) {
                if (accessToken.isExpired()) {
                    mIncludeLoginStatusCallback = true;
                    LoginManager.getInstance().registerCallback(callbackManager,
                            new FacebookCallback<LoginResult>() {
                                @Override
                                public void onSuccess(LoginResult loginResult) {
                                    signInIntoArgusUsingFacebookSession(loginResult.getAccessToken());
                                }

                                @Override
                                public void onCancel() {
                                    //do nothing
                                }

                                @Override
                                public void onError(FacebookException e) {
                                    Log.e(LOG_TAG, "Error:" + e, e);
                                }
                            });

                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(FACEBOOK_PERMISSIONS));
                } else {
                    mIncludeLoginStatusCallback = true;
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(FACEBOOK_PERMISSIONS));
                }
            } else {

                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        //do nothing
                    }

                    @Override
                    public void onCancel() {
                        //do nothing
                    }

                    @Override
                    public void onError(FacebookException e) {
                        //do nothing
                    }
                });

                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(FACEBOOK_PERMISSIONS));
            }
        });
    }

    /**
     * Rejects a null or expired token with a log message. Otherwise it shows a progress dialog,
     * sends the token through FacebookSignRequest and replaces the handler callback with
     * OnSignInCallback, which routes success into onSignUpSuccess with provider "facebook".
     */
    final void signInIntoArgusUsingFacebookSession(@Nullable AccessToken session) {
        if (session == null || session.isExpired()) {
            Log.e(LOG_TAG, "Facebook session should not be null nor closed at this point!");
            return;
        }
        final ProgressDialog progressDialog = createAndShowProgressDialog(
                getText(R.string.dialog_sign_in_using_facebook_title),
                getText(R.string.dialog_sign_in_using_facebook_message));
        final APIRequest<Session> signFacebookRequest = new FacebookSignRequest(session.getToken());
        if (mSignInHandler == null) {
            mSignInHandler = createSignInHandler();
        }

        // Always override call back to update the progress dialog.
        mSignInHandler.setCallback(new OnSignInCallback(progressDialog, this));
        mSignInHandler.performSignIn(signFacebookRequest);
    }

    /**
     * Called when the Google sign in button is pressed.
     */
    private void onSignInWithGoogle() {
        signInWithGoogle();
    }

    /**
     * Starts the Google sign in activity after the lock screen check.
     */
    private void signInWithGoogle(){
        checkLockScreen(() -> {
            // Reset flow as previous attempt could have been interrupted
            mSignInProgress = STATE_SIGN_IN;
            final Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
            // The progress dialog opens after the sign-in activity is launched; onActivityResult
            // dismisses it when that activity returns.
            showGoogleLoginProgressDialog();
        });
    }

    /**
     * Dismisses any earlier tracked dialog before opening a new one, so the field never loses
     * track of a showing dialog.
     */
    private void showArgusLoginProgressDialog() {
        dismissDialog(ringProgressDialog);
        ringProgressDialog = createAndShowProgressDialog("Signing in...", "Signing in using IHR credentials");
    }

    private void showGoogleLoginProgressDialog() {
        CharSequence title = getText(R.string.dialog_sign_in_using_facebook_title);
        CharSequence subtitle = getText(R.string.dialog_sign_in_using_google_message);
        dismissDialog(ringProgressDialog);
        ringProgressDialog = createAndShowProgressDialog(title, subtitle);
    }

    /**
     * Returns null when the activity is finishing; callers dismiss through dismissDialog, which
     * tolerates null.
     */
    private ProgressDialog createAndShowProgressDialog(CharSequence title, CharSequence subtitle) {
        if (ContextUtils.isNotFinishing(this)) {
            // Indeterminate and not cancelable, so the user cannot dismiss it while the request
            // runs.
            return ProgressDialog.show(this, title, subtitle, true, false);
        }

        return null;
    }

    /**
     * Executing sign in request with Google data - token retrieved by TokenDownloadTask
     */
    private void signInIntoArgusUsingGoogleToken(@Nullable String result) {
        final GooglePlusSignRequest signRequest = new GooglePlusSignRequest(result);
        if (mSignInHandler == null) {
            mSignInHandler = createSignInHandler();
        }

        // Replaces any earlier callback. Both outcomes dismiss the shared dialog, and success
        // completes with provider "google", the overlay flag and the provider checkbox state; the
        // handler check covers a request finishing after onDestroy.
        mSignInHandler.setCallback(new SignInHandler.Callback() {
            @Override
            public void onSignInSuccess(APIRequest<Session> request, Session session, UserProfile userProfile) {
                dismissDialog(ringProgressDialog);
                if (mSignInHandler != null) {
                    mSignInHandler.finishSignIn(AuthenticationActivity.this, session, userProfile, "google", showOverlay, providerCheckBox.isChecked());
                }
            }

            @Override
            public void onSignInFailure(APIRequest<Session> request, APIException exception) {
                dismissDialog(ringProgressDialog);
            }
        });
        showGoogleLoginProgressDialog();
        mSignInHandler.performSignIn(signRequest);
    }

    /**
     * Same pattern as the Google token sign-in: create the handler if needed, replace its
     * callback, show the shared dialog and send the request. Success here completes through the
     * finishSignIn overload without a provider name or overlay flag.
     */
    private void signInIntoArgusUsingTellalioToken(final String token) {

        final APIRequest<Session> signRequest = new TellalioSignRequest(token);
        if (mSignInHandler == null) {
            mSignInHandler = createSignInHandler();
        }

        mSignInHandler.setCallback(new SignInHandler.Callback() {
            @Override
            public void onSignInSuccess(APIRequest<Session> request, Session session, UserProfile userProfile) {
                dismissDialog(ringProgressDialog);
                if (mSignInHandler != null) {
                    mSignInHandler.finishSignIn(AuthenticationActivity.this, session, userProfile, providerCheckBox.isChecked());
                }
            }

            @Override
            public void onSignInFailure(APIRequest<Session> request, APIException exception) {
                dismissDialog(ringProgressDialog);
            }
        });

        showArgusLoginProgressDialog();

        mSignInHandler.performSignIn(signRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Any tracked progress dialog is dismissed first, whichever request is returning.
        dismissDialog(ringProgressDialog);

        Bundle extras = intent != null ? intent.getExtras(): null;

        try {
            switch (requestCode) {
                case RC_SIGN_IN:
                    if (responseCode == RESULT_OK) {
                        mSignInProgress = STATE_SIGN_IN;
                    } else {
                        mSignInProgress = STATE_DEFAULT;
                    }

                    // Handle the sign in result unless the client is still connecting.
                    if (!mGoogleApiClient.isConnecting()) {
                        handleGoogleSignIn(Auth.GoogleSignInApi.getSignInResultFromIntent(intent));
                    }
                    break;
                case RC_SIGN_IN_TOKEN:
                    if(responseCode == RESULT_OK && extras != null) {
                        String token = extras.getString("code");
                        signInIntoArgusUsingTellalioToken(token);
                    }
                    // Every request other than Google sign in is also passed to Facebook.
                default:
                    callbackManager.onActivityResult(requestCode, responseCode, intent);

                    // The Facebook button is enabled when no token is held or the token has
                    // expired; for example, a valid token from a just-finished login leaves it
                    // disabled.
                    boolean facebookLoginEnable = true;
                    if (accessToken != null) {
                        facebookLoginEnable = accessToken.isExpired();
                    }

                    final View container = findViewById(R.id.action_sign_in_with_facebook);
                    if (container != null) {
                        container.setEnabled(facebookLoginEnable);
                    }
                    break;
            }

        } catch (Throwable exception) {
            Log.e(LOG_TAG, "Could not handle activity result!", exception);
        }
    }

    /**
     * Disables the checked tab, enables the others and shows the animator child with the same
     * index. For example, checking the second of two tabs gives index 1: the first tab is enabled,
     * the second disabled, and child 1 is shown. With no checked id, or an index past the
     * animator's children, the page stays as it is.
     */
    @Override
    public void onCheckedChanged(CheckablesGroup controller, int checkedId) {
        if (mIgnorePageChange) {
            return;
        }

        mIgnorePageChange = true;

        int newCheckedIndex = -1;
        if ((controller.getCheckedId() != -1)) {
            int currentCandidateIndex = 0;
            for (Checkable childAt : mAuthenticationTabsController.getCheckables()) {
                View currentChildView = (View) childAt;
                final boolean newSelectionState = currentChildView.getId() != controller.getCheckedId();
                if (!newSelectionState) {
                    newCheckedIndex = currentCandidateIndex;
                }

                currentChildView.setEnabled(newSelectionState);
                currentCandidateIndex++;
            }
        }

        if ((newCheckedIndex != -1) && (newCheckedIndex < mAuthenticationTabsViewAnimator.getChildCount())) {
            mAuthenticationTabsViewAnimator.setDisplayedChild(newCheckedIndex);
            refreshFacebookContainerVisibility();
        }

        mIgnorePageChange = false;
    }

    public void showSignInView() {
        mAuthenticationTabsController.check(R.id.text_view_sign_in);
    }

    /**
     * Hides the Facebook container only when the sign-up form is open (switcher 1) on page 0, and
     * shows it otherwise. In the last branch the toolbar fades back in after 500 ms, if the
     * keyboard is closed, the toolbar is not visible and skipping is allowed.
     */
    private void refreshFacebookContainerVisibility() {
        if ((mSignUpDummyViewSwitcher.getDisplayedChild() == 1) && (mAuthenticationTabsViewAnimator.getDisplayedChild() == 0)) {
            mContainerSignInWithFacebook.setVisibility(View.GONE);
        } else if ((mSignUpDummyViewSwitcher.getDisplayedChild() == 0) && (mAuthenticationTabsViewAnimator.getDisplayedChild() == 1)) {
            mContainerSignInWithFacebook.setVisibility(View.VISIBLE);
        } else {
            mContainerSignInWithFacebook.setVisibility(View.VISIBLE);
            if (!isKeyboardVisible && toolbar.getVisibility() != View.VISIBLE && mAllowSkip) {
                new Handler().postDelayed(() -> {
                    Animation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(500);

                    toolbar.setAnimation(animation);
                    toolbar.setVisibility(View.VISIBLE);
                }, 500);
            }
        }
    }

    /**
     * Back steps down in order: from the second tab to the first, then from the sign-up form to
     * the welcome dummy, and only then closes this activity and the activities below it with the
     * same affinity.
     */
    @Override
    public void onBackPressed() {
        if (mAuthenticationTabsController.getCheckableAt(1).isChecked()) {
            mAuthenticationTabsController.getCheckableAt(0).setChecked(true);
        } else if (mSignUpDummyViewSwitcher.getDisplayedChild() == 1) {
            mSignUpDummyViewSwitcherIndex = 0;
            mSignUpDummyViewSwitcher.setDisplayedChild(mSignUpDummyViewSwitcherIndex);
            refreshFacebookContainerVisibility();
        } else {
            finishAffinity();
            super.onBackPressed();
        }
    }

    /**
     * The root view is disabled while waiting; before the views are bound only the flag is stored.
     */
    private void setWaitsForResponse(final boolean waitsForResponse) {
        mWaitsForResponse = waitsForResponse;
        if (mRootView != null) {
            mRootView.setEnabled(!waitsForResponse);
        }
    }

    /**
     * Fragment begin, cancel and failure callbacks only toggle the waiting state; the fragments
     * handle the requests themselves.
     */
    @Override
    public void onSignInBegin(final SignInFragment fragment, final String identifier) {
        setWaitsForResponse(true);
    }

    @Override
    public void onSignInCancel(final SignInFragment fragment, final String identifier) {
        setWaitsForResponse(false);
    }

    /**
     * Completes sign-in with the provider checkbox state, creating the handler first if onDestroy
     * or a first use left it null.
     */
    @Override
    public void onSignInSuccess(final SignInFragment fragment, @NonNull final Session session, @NonNull final UserProfile userProfile) {
        setWaitsForResponse(false);
        if (mSignInHandler == null) {
            mSignInHandler = createSignInHandler();
        }
        mSignInHandler.finishSignIn(this, session, userProfile, providerCheckBox.isChecked());
    }

    @Override
    public void onSignInFailure(final SignInFragment fragment, final String identifier, final APIException exception) {
        setWaitsForResponse(false);
    }

    @Override
    public void onSignUpBegin(final SignUpFragment fragment, final String tag) {
        setWaitsForResponse(true);
    }

    @Override
    public void onSignUpCancel(final SignUpFragment fragment, final String tag) {
        setWaitsForResponse(false);
    }

    /**
     * Ignored once the activity is gone or finishing. Non-null local gender, birthday, height,
     * weight and units, and a non-empty goals list, overwrite the server profile's values. The
     * newsletter choice is then set, the merged profile saved and sign-in completed. With no local
     * profile, only the waiting flag is cleared.
     */
    @Override
    public void onSignUpSuccess(final SignUpFragment fragment, final Session session, UserProfile userProfile, String provider) {
        if (ContextUtils.isGoneOrFinishing(this)) {
            return;
        }
        setWaitsForResponse(false);
        if (mSignInHandler == null) {
            mSignInHandler = createSignInHandler();
        }

        if (mUserProfile != null) {
            if (mUserProfile.getGender() != null) {
                userProfile.setGender(mUserProfile.getGender());
            }
            if (mUserProfile.getBirthday() != null) {
                userProfile.setBirthday(mUserProfile.getBirthday());
            }
            if (mUserProfile.getHeight() != null) {
                userProfile.setHeight(mUserProfile.getHeight());
            }
            if (mUserProfile.getWeight() != null) {
                userProfile.setWeight(mUserProfile.getWeight());
            }

            if (mUserProfile.getGoals2().size() > 0) {
                userProfile.setGoals2(mUserProfile.getGoals2());
            }
            if (mUserProfile.getUnits() != null) {
                userProfile.setUnits(mUserProfile.getUnits());
            }

            userProfile.setHealthlineArticles(checkbox.isChecked());
            TestProfileRepositoryImpl.INSTANCE.updateUser(userProfile);

            finishSignInSuccess(session, userProfile, provider);
        }
    }

    /**
     * Completes sign-in with the provider, the overlay flag and the provider checkbox state, then
     * logs an app event with the newsletter checkbox state and its default. A checked provider box
     * also stores the promo code flag in preferences.
     */
    private void finishSignInSuccess(Session session, UserProfile userProfile, String provider) {
        if (mSignInHandler == null) {
            mSignInHandler = createSignInHandler();
        }
        mSignInHandler.finishSignIn(AuthenticationActivity.this, session, userProfile, provider, showOverlay, true, providerCheckBox.isChecked());

        AppEventsLogger logger = AppEventsLogger.newLogger(AuthenticationActivity.this);
        final Bundle logParams = new Bundle();
        logParams.putString("optionpresented", String.valueOf(checkbox.isChecked()));
        logParams.putString("checkboxdefaultstate", String.valueOf(defaultCheckBox));

        logger.logEvent("healthline_option_shown", logParams);

        if (providerCheckBox.isChecked()) {
            prefs.edit().putBoolean(HAVE_PROMO_CODE, true).apply();
        }
    }

    @Override
    public void onSignUpFailure(final SignUpFragment fragment, final String tag, final APIException exception) {
        setWaitsForResponse(false);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    /**
     * Reconnects the client at once and dismisses any tracked progress dialog after a suspension.
     */
    @Override
    public void onConnectionSuspended(int i) {
        mGoogleApiClient.connect();
        dismissDialog(ringProgressDialog);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Log.i(LOG_TAG, "onConnectionFailed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        dismissDialog(ringProgressDialog);

        // While STATE_IN_PROGRESS a resolution is already outstanding, so newer failures are only
        // logged until onActivityResult resets the state.
        if (result.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
            // An API requested for GoogleApiClient is not available. The device's current
            // configuration might not be supported with the requested API or a required component
            // may not be installed.
            Log.w(LOG_TAG, "API Unavailable.");
        } else if (mSignInProgress != STATE_IN_PROGRESS) {
            // We do not have an intent in progress so we should store the latest
            // error resolution intent for use when the sign in button is clicked.
            mSignInIntent = result.getResolution();
            mSignInError = result.getErrorCode();

            if (mSignInProgress == STATE_SIGN_IN) {
                // STATE_SIGN_IN indicates the user already clicked the sign in button
                // so we should continue processing errors until the user is signed in
                // or they click cancel.
                resolveSignInError();
            }
        }
    }

    /**
     * Starts an appropriate intent or dialog for user interaction to resolve the current error preventing the user from being signed in. This could be a dialog allowing the user to select an account, an activity allowing the user to consent to the permissions being requested by your app, a setting to enable device networking, etc.
     */
    private void resolveSignInError() {
        if (mSignInIntent != null) {
            // We have an intent which will allow our user to sign in or resolve an error. For example if the user needs to select an account to sign in with, or if they need to consent to the permissions your app is requesting.

            try {
                // Send the pending intent that we stored on the most recent OnConnectionFailed callback. This will allow the user to resolve the error currently preventing our connection to Google Servers.
                mSignInProgress = STATE_IN_PROGRESS;
                // Uses RC_SIGN_IN so the resolution result reaches the Google branch of
                // onActivityResult, which updates mSignInProgress from the response code.
                startIntentSenderForResult(mSignInIntent.getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);

            } catch (IntentSender.SendIntentException e) {
                Log.w(LOG_TAG, "Sign in intent could not be sent", e);
                // The intent was canceled before it was sent. Return to the sign in
                // state and attempt to connect to get an updated ConnectionResult.
                mSignInProgress = STATE_SIGN_IN;
                mGoogleApiClient.connect();
            }
        } else {
            // Google Play services wasn't able to provide an intent for some error types, so we show the default Google Play services error dialog which may still start an intent on our behalf if the user can resolve the issue.
            final Dialog errorDialog = createErrorDialog();
            if (ContextUtils.isNotFinishing(this)) {
                errorDialog.show();
            }
        }
    }

    /**
     * Dismisses the tracked progress dialog, then chooses a dialog. For resolvable error codes it
     * returns the Play services dialog, whose cancel listener resets the state; otherwise it
     * returns a dialog whose close button logs the code and resets the state.
     */
    private Dialog createErrorDialog() {
        dismissDialog(ringProgressDialog);
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        if (apiAvailability.isUserResolvableError(mSignInError)) {
            return apiAvailability.getErrorDialog(this, mSignInError, 0, dialogInterface -> {
                final String message = LOG_TAG + ": Google Play services resolution cancelled";
                android.util.Log.e(LOG_TAG, message, new RuntimeException(message));
                mSignInProgress = STATE_DEFAULT;
            });
        } else {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this)
                    .setMessage(R.string.play_services_error)
                    .setPositiveButton(R.string.close,
                            (dialog, id) -> {
                                final String message = LOG_TAG + ": Google Play services error could not be resolved: " + mSignInError;
                                android.util.Log.e(LOG_TAG, message, new RuntimeException(message));
                                mSignInProgress = STATE_DEFAULT;
                            });
            return builder.create();
        }
    }

    /**
     * Requests a Google authorization token for a successfully signed in account.
     */
    private void handleGoogleSignIn(@Nullable GoogleSignInResult result) {
        // A null or failed result does nothing further; onActivityResult has already dismissed the
        // progress dialog.
        boolean success = result != null && result.isSuccess();

        if (success) {
            // Get account information
            GoogleSignInAccount acct = result.getSignInAccount();
            dismissDialog(ringProgressDialog);

            if (acct == null) {
                ToastUtils.makeErrorToast(
                        AppContextProvider.getContext(), "Server side problem, please contact Tellalio support.", Toast.LENGTH_LONG).show();
            } else {
                // With an account present, the state is reset and the token fetch runs on the
                // API's HTTP executor rather than the default AsyncTask executor.
                mSignInProgress = STATE_DEFAULT;
                String email = acct.getEmail();
                TokenDownloadTask task = new TokenDownloadTask(this, email, GooglePlusUtils.TOKEN_SCOPE);
                task.executeOnExecutor(API.getInstance().mHTTPAsyncTasksExecutor);
            }
        }
    }


    /**
     * Fetches a Google authorization token away from the main thread. onPreExecute shows the
     * progress dialog, doInBackground returns the token or null on any exception, and
     * onPostExecute dismisses the dialog and, for a non-empty token, starts the sign-in and caches
     * the token in GooglePlusUtils.
     */
    private class TokenDownloadTask extends AsyncTask<Void, Void, String> {
        private final Activity mActivity;

        private final String mScope;

        private final String mEmail;

        public TokenDownloadTask(Activity activity, String email, String scope) {
            mActivity = activity;
            mEmail = email;
            mScope = scope;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showGoogleLoginProgressDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Builds the Account from the email and the "com.google" account type, which
                // GoogleAuthUtil.getToken expects.
                final Account account = new Account(mEmail, "com.google");
                return GoogleAuthUtil.getToken(mActivity, account, mScope);
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error occurred while attempting to obtain Google authorization token", e);
            }

            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (ringProgressDialog != null) {
                ringProgressDialog.dismiss();
            }

            // An empty or null token, such as the one returned after an exception, ends the flow
            // with no message shown.
            if (!TextUtils.isEmpty(result)) {
                signInIntoArgusUsingGoogleToken(result);
                GooglePlusUtils.getInstance().setToken(result);
                Log.d(LOG_TAG, "GoogleToken received");
            }
        }

    }

    private void dismissDialog(ProgressDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Replaces the profile that onSignUpSuccess merges into the server profile.
     */
    @Override
    public void onRetrieved(UserProfile mUserProfile) {
        this.mUserProfile = mUserProfile;
    }

    /**
     * Static, so it holds no hidden reference to the activity; the listener passed in is held
     * explicitly instead. Both outcomes dismiss the dialog it was given, and success goes through
     * onSignUpSuccess with a null fragment and provider "facebook", so a Facebook sign-in takes
     * the profile merge path.
     */
    private static class OnSignInCallback implements SignInHandler.Callback {
        @Nullable
        private final ProgressDialog ringProgressDialog;
        private final SignUpFragment.Listener signListener;

        OnSignInCallback(@Nullable ProgressDialog ringProgressDialog, SignUpFragment.Listener signListener) {
            this.ringProgressDialog = ringProgressDialog;
            this.signListener = signListener;
        }

        @Override
        public void onSignInSuccess(final APIRequest<Session> request, final Session session, @NonNull final UserProfile userProfile) {
            if (ringProgressDialog != null && ringProgressDialog.isShowing()) {
                ringProgressDialog.dismiss();
            }
            signListener.onSignUpSuccess(null, session, userProfile, "facebook");
        }

        @Override
        public void onSignInFailure(final APIRequest<Session> request, final APIException exception) {
            if (ringProgressDialog != null && ringProgressDialog.isShowing()) {
                ringProgressDialog.dismiss();
            }
        }
    }
}
