package com.tellalio.android.argus.deeplink;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireCoachChatUriHandler;
import com.tellalio.android.argus.deeplink.handlers.MarketUriHandler;
import com.tellalio.android.argus.deeplink.handlers.OpenInBrowserUriHandler;
import com.tellalio.android.argus.deeplink.handlers.PaymentWebUriHandler;
import com.tellalio.android.argus.deeplink.handlers.PremiumUriHandler;
import com.tellalio.android.argus.deeplink.handlers.SetupCaloriesUriHandler;
import com.tellalio.android.argus.deeplink.handlers.SleepReportUriHandler;
import com.tellalio.android.argus.deeplink.handlers.UriHandler;
import com.tellalio.android.argus.deeplink.handlers.UserUriHandler;
import com.tellalio.android.argus.deeplink.handlers.WebUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.AddFoodUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.AgamatrixUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.AuthenticationHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.CheckInRecorderUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.CheckInViewUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.CheckInsAddUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.CloseWebviewHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.DevicesUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.DiscoverUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.EMailFriendRequestUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.EMailUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.FitBitUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.FriendAcceptingUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.FriendsUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.GroupsUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.HeartRateUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.HolidayPromotionUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.IhrInsightsUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.IhrMealPlansUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.LifeCoinTokenAuthenticationHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.LifeCoinWellnessUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.MealPlansUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.MyActivityUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.NewsFeedUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.NotificationsUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.OpenWaterCheckinUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.PremiumPageUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.PremiumTrialUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.PromoCodeUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.ShareUrlHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.SignOutUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.StartLauncherUrlHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.WorkoutPlansUriHandler;
import com.tellalio.android.argus.deeplink.handlers.handlers.WorkoutsUriHandler;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.sensor.IMotionMonitorService;
import com.tellalio.android.argus.sensor.MotionMonitorService;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.webintegration.interceptors.ChallengeUriHandler;

import java.util.ArrayList;
import java.util.Collections;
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

    /**
     * The handlers in the order they are asked. More specific ones come before those that take a
     * whole authority (the heart rate "add" link before the generic check-in "add" link).
     */
    static List<UriHandler> createHandlers(CheckInRecorderUriHandler recorderUriHandler) {
        List<UriHandler> handlers = new ArrayList<>();
        Collections.addAll(handlers,
                new CloseWebviewHandler(),
                recorderUriHandler,
                new HeartRateUriHandler(),
                new CheckInsAddUriHandler(),
                new CheckInViewUriHandler(),
                new OpenWaterCheckinUriHandler(),
                new AddFoodUriHandler(),
                new SetupCaloriesUriHandler(),
                new SleepReportUriHandler(),
                new UserUriHandler(),
                new FriendAcceptingUriHandler(),
                new FriendsUriHandler(),
                new EMailFriendRequestUriHandler(),
                new EMailUriHandler(),
                new NewsFeedUriHandler(),
                new DiscoverUriHandler(),
                new NotificationsUriHandler(),
                new MyActivityUriHandler(),
                new GroupsUriHandler(),
                new ChallengeUriHandler(),
                new ShareUrlHandler(),
                new IhrInsightsUriHandler(),
                new MealPlansUriHandler(),
                new IhrMealPlansUriHandler(),
                new WorkoutPlansUriHandler(),
                new WorkoutsUriHandler(),
                new DevicesUriHandler(),
                new AgamatrixUriHandler(),
                new FitBitUriHandler(),
                new PremiumTrialUriHandler(),
                new PremiumPageUriHandler(),
                new PremiumUriHandler(),
                new HolidayPromotionUriHandler(),
                new PromoCodeUriHandler(),
                new ClientQuestionnaireCoachChatUriHandler(),
                new LifeCoinTokenAuthenticationHandler(),
                new LifeCoinWellnessUriHandler(),
                new AuthenticationHandler(),
                new StartLauncherUrlHandler(),
                new SignOutUriHandler(),
                new PaymentWebUriHandler(),
                new WebUriHandler(),
                new OpenInBrowserUriHandler(),
                new MarketUriHandler());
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
