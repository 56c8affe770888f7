package com.tellalio.android;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.facebook.FacebookSdk;
import com.tellalio.android.argus.app_widgets.StepCounterAndActivityTrackerAppWidgetProvider;
import com.tellalio.android.argus.calories.activity.NutritionActivity;
import com.tellalio.android.argus.db.LegacyDatabaseHelper;
import com.tellalio.android.argus.logs.LogsStorageServiceImpl;
import com.tellalio.android.argus.multimodule.ExerciseAPI;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.rawHeartRateData.HeartRateDataSyncBroadcastReceiver;
import com.tellalio.android.argus.tracking.steps.StepCounterService;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.Consumer;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ProcessUtils;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;

/**
 * Base `Application` of the Tellalio apps. It sets up what every screen relies on at start: the
 * application context provider, the log file, WorkManager, and the receiver of the exercises module's events;
 * subclasses decide the app's own screens and services.
 */
public abstract class BaseApplication extends Application {

    private static final String LOG_TAG = BaseApplication.class.getSimpleName();

    /**
     * Gives the exercises module's entry points for a context.
     */
    public interface ExercisesProvider {
        ExerciseAPI provide(Context context);
    }

    /**
     * The exercises module (workouts, exercise logger) is looked up by name, as a module plugged
     * into the app: the app starts without it, and its screens are reachable when it is present.
     */
    private static final String EXERCISES_API_CLASS = "com.tellalio.android.argus.multimodule.ArgusExercisesAPIImpl";
    private static final String EXERCISES_RECEIVER_CLASS = "com.tellalio.android.argus.multimodule.ExercisesIntentReceiver";

    private final ExercisesProvider exercisesProvider = createExercisesProvider();

    private BroadcastReceiver widgetRefreshReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextProvider.INSTANCE.setContext(this);
        Log.addLogger(new FileLoggerWrapper(java.util.logging.Logger.getAnonymousLogger(),
                ProcessUtils.getCurrentProcessName(this), new LogsStorageServiceImpl(this).getLogFilePathFormat()));
        initWorkManager();
        initFacebookSdk();
        PicassoHttps.init(this);
        setupExercisesIntentReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(new HeartRateDataSyncBroadcastReceiver(), new IntentFilter(TellalioEventBus.CHECKIN_REFRESH_NEEDED));
    }

    /**
     * Registers the exercises module's watchers of in-app events (workout screens requested,
     * exercise logged, user signed in, ...).
     */
    private void setupExercisesIntentReceiver() {
        if (exercisesProvider == null) {
            Log.w(LOG_TAG, "No exercises module: its events are not watched");
            return;
        }
        try {
            Object receiver = Class.forName(EXERCISES_RECEIVER_CLASS)
                    .getConstructor(Context.class, ExerciseAPI.class)
                    .newInstance(this, exercisesProvider.provide(this));
            receiver.getClass().getMethod("setup").invoke(receiver);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Could not set up the exercises events", t);
        }
    }

    /**
     * A provider of the exercises module's entry points, or null when the module is absent.
     */
    private static ExercisesProvider createExercisesProvider() {
        final java.lang.reflect.Constructor<?> constructor;
        try {
            constructor = Class.forName(EXERCISES_API_CLASS).getConstructor(Context.class);
        } catch (ReflectiveOperationException e) {
            return null;
        }
        return context -> {
            try {
                return (ExerciseAPI) constructor.newInstance(context);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create the exercises module's entry point", e);
            }
        };
    }

    /**
     * WorkManager is set up here because the library's own start-up provider is not merged into
     * this app's manifest.
     */
    private void initWorkManager() {
        try {
            WorkManager.initialize(this, new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInitialized) {
            Log.d(LOG_TAG, "WorkManager already initialized");
        }
    }

    /**
     * The Facebook SDK (sign-in, app events) reads its app id from the manifest; its own start-up
     * provider is not merged into this app's manifest, so it is started here. Nothing is logged
     * automatically.
     */
    private void initFacebookSdk() {
        try {
            FacebookSdk.setAutoLogAppEventsEnabled(false);
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(this);
            }
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Could not start the Facebook SDK", e);
        }
    }

    /**
     * Opens the nutrition (food diary) screen.
     */
    public abstract void openNutritionActivity(Context context);

    /**
     * Opens the nutrition screen with the given extras (e.g. to create the day's check-in).
     */
    public void openNutritionActivity(Context context, Bundle args) {
        Intent intent = new Intent(context, NutritionActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The log tag used where a class gives none.
     */
    public abstract String getDefaultLoggerTag();

    /**
     * The database helper of a former app version whose data is still read, or null.
     */
    protected abstract LegacyDatabaseHelper getLegacyDatabaseHelper();

    /**
     * The screen the holiday promotion deep link opens: the premium offer.
     */
    public Class<? extends Activity> provideHolidaySetupActivity() {
        return PremiumPurchaseActivity.class;
    }

    /**
     * The exercises module's entry points; null when the module is not part of the app.
     */
    public ExercisesProvider getExercisesProvider() {
        return exercisesProvider;
    }

    /**
     * Starts counting steps in the background when the device supports it and the user has it on.
     */
    protected void startStepCounterService() {
        StepCounterService.startStepCounter(this, false);
    }

    /**
     * Home-screen step widgets are refreshed when the user unlocks the screen; that broadcast
     * reaches only receivers registered at run time.
     */
    protected void setupStepCounterWidgetUpdateService() {
        if (widgetRefreshReceiver != null) {
            return;
        }
        widgetRefreshReceiver = new StepCounterAndActivityTrackerAppWidgetProvider();
        registerReceiver(widgetRefreshReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    /**
     * Calls the consumer with each in-app (local) broadcast of the given action, for as long as the
     * app runs.
     */
    public static void watchForEvent(String action, Consumer<Intent> consumer) {
        Context context = AppContextProvider.getContext();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                consumer.consume(intent);
            }
        }, new IntentFilter(action));
    }
}
