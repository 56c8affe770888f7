package com.tellalio.android.argus.deeplink;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.CheckInRecorderUriHandler;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.sensor.IMotionMonitorService;
import com.tellalio.android.argus.sensor.MotionMonitorService;
import com.tellalio.android.argus.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The deep link router. Links of the app's schemes, http(s) links and the app's own notification
 * and widget intents arrive here; each link is offered to the handlers in order and the first one
 * that takes it opens its screen. A link no handler takes opens the main screen when nothing of the
 * app is shown yet. Recorder links first bind the motion monitor service, whose state they need.
 */
public class ParseDeepLinkActivity extends Activity {
    private static final String LOG_TAG = ParseDeepLinkActivity.class.getSimpleName();

    private final CheckInRecorderUriHandler recorderUriHandler = new CheckInRecorderUriHandler();
    private boolean serviceBound;

    private final ServiceConnection motionMonitorConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            recorderUriHandler.setIMotionMonitorService(IMotionMonitorService.Stub.asInterface(binder));
            handleIntentAndFinish();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            recorderUriHandler.setIMotionMonitorService(null);
        }
    };

    /** Stands in the handler list for the recorder handler, which needs the motion monitor binder. */
    private static final String RECORDER_HANDLER = "recorder";

    /**
     * The handlers in the order they are asked. More specific ones come before those that take a
     * whole authority (the heart rate "add" link before the generic check-in "add" link). They are
     * looked up by name, so a link is offered only to the handlers this build has.
     */
    static final String[] HANDLER_CLASS_NAMES = {
            "com.tellalio.android.argus.deeplink.handlers.handlers.CloseWebviewHandler",
            RECORDER_HANDLER,
            "com.tellalio.android.argus.deeplink.handlers.handlers.HeartRateUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.CheckInsAddUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.CheckInViewUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.OpenWaterCheckinUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.AddFoodUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.SetupCaloriesUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.SleepReportUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.UserUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.FriendAcceptingUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.FriendsUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.EMailFriendRequestUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.EMailUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.NewsFeedUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.DiscoverUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.NotificationsUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.MyActivityUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.GroupsUriHandler",
            "com.tellalio.android.argus.webintegration.interceptors.ChallengeUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.ShareUrlHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.IhrInsightsUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.MealPlansUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.IhrMealPlansUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.WorkoutPlansUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.WorkoutsUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.DevicesUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.AgamatrixUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.FitBitUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.PremiumTrialUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.PremiumPageUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.PremiumUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.HolidayPromotionUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.PromoCodeUriHandler",
            "com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireCoachChatUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.LifeCoinTokenAuthenticationHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.LifeCoinWellnessUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.AuthenticationHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.StartLauncherUrlHandler",
            "com.tellalio.android.argus.deeplink.handlers.handlers.SignOutUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.WebUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.OpenInBrowserUriHandler",
            "com.tellalio.android.argus.deeplink.handlers.MarketUriHandler"
    };

    static List<UriHandler> createHandlers(CheckInRecorderUriHandler recorderUriHandler) {
        List<UriHandler> handlers = new ArrayList<>();
        for (String name : HANDLER_CLASS_NAMES) {
            if (RECORDER_HANDLER.equals(name)) {
                handlers.add(recorderUriHandler);
                continue;
            }
            try {
                handlers.add((UriHandler) Class.forName(name).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.w(LOG_TAG, "Uri handler " + name + " is not available: " + e);
            }
        }
        return handlers;
    }

    /**
     * Offers the link to the handlers; true when one of them took it.
     */
    public static boolean launchDeepLinkActivity(Context context, Uri uri) {
        return launchDeepLinkActivity(context, uri, null);
    }

    public static boolean launchDeepLinkActivity(Context context, Uri uri, Bundle options) {
        return handleUri(context, uri, options, createHandlers(new CheckInRecorderUriHandler()));
    }

    static boolean handleUri(Context context, Uri uri, Bundle options, List<UriHandler> handlers) {
        if (uri == null) {
            return false;
        }
        Uri absoluteUri = DeepLinkUtils.applySchemeIfRelative(uri);
        for (UriHandler handler : handlers) {
            try {
                if (handler.handleUri(context, absoluteUri, options)) {
                    Log.d(LOG_TAG, "\"" + absoluteUri + "\" handled by " + handler.getClass().getSimpleName());
                    return true;
                }
            } catch (Throwable t) {
                Log.e(LOG_TAG, "Handler " + handler.getClass().getSimpleName() + " failed on \"" + absoluteUri + "\"", t);
            }
        }
        Log.w(LOG_TAG, "No handler for \"" + absoluteUri + "\"");
        return false;
    }

    /**
     * Opens the add screen of the check-in type.
     */
    public static boolean startDefinedActivity(String type, Context context) {
        return startDefinedActivity(type, null, context);
    }

    public static boolean startDefinedActivity(String type, String subType, Context context) {
        Uri.Builder builder = new Uri.Builder()
                .scheme(DeepLinkUtils.SCHEME)
                .authority(DeepLinkUtils.AUTHORITY_CHECK_INS)
                .appendPath(DeepLinkUtils.PATH_ADD);
        if (type != null) {
            builder.appendQueryParameter(DeepLinkUtils.PARAM_TYPE_KEY, type);
        }
        if (subType != null) {
            builder.appendQueryParameter(DeepLinkUtils.PARAM_SUBTYPE_KEY, subType);
        }
        Bundle options = null;
        if (!(context instanceof Activity)) {
            // Started from a service or receiver: the screens need a new task.
            Intent intent = new Intent(context, ParseDeepLinkActivity.class);
            intent.setData(builder.build());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return launchDeepLinkActivity(context, builder.build(), options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent() != null ? getIntent().getData() : null;
        if (uri != null && isRecorderUri(uri)) {
            serviceBound = bindService(new Intent(this, MotionMonitorService.class), motionMonitorConnection,
                    Context.BIND_AUTO_CREATE);
            if (serviceBound) {
                // Handled once the binder is connected; when binding fails the link is handled
                // without it (the handler then reads no state).
                return;
            }
        }
        handleIntentAndFinish();
    }

    private static boolean isRecorderUri(Uri uri) {
        String path = uri.getPath();
        return DeepLinkUtils.AUTHORITY_CHECK_INS.equalsIgnoreCase(uri.getAuthority()) && path != null
                && path.startsWith("/" + DeepLinkUtils.PATH_RECORDER);
    }

    private void handleIntentAndFinish() {
        Uri uri = getIntent() != null ? getIntent().getData() : null;
        boolean handled = handleUri(this, uri, null, createHandlers(recorderUriHandler));
        if (!handled && isTaskRoot()) {
            // Nothing of the app is shown yet: the main screen opens instead of an empty task.
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The recorder link needs a connected binder only until it is handled.
        if (serviceBound && isFinishing()) {
            unbindService(motionMonitorConnection);
            serviceBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        if (serviceBound) {
            unbindService(motionMonitorConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }
}
