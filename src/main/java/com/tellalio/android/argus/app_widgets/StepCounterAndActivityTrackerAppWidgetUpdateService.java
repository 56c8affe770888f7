/*
 * Keeps every home-screen widget of one provider redrawn about twice a second while the display is
 * on, and stops the service once it turns off. Two broadcast receivers store the latest step
 * metrics, tracker state and tracker check-in in fields. A Handler loop reads those fields on each
 * tick, builds a fresh RemoteViews per widget, and shows either the step-goal page or the
 * live-activity page of a flipper. The receivers run on the same Handler, so the loop and the
 * receivers touch the shared fields from one thread. While permissions are held, the service also
 * binds to the check-ins sync service, only to read the user profile that chooses the distance
 * units.
 */
package com.tellalio.android.argus.app_widgets;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService;
import com.tellalio.android.argus.check_ins.timeline.formatters.DistanceFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.DynamicDistanceFormatter;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.permissions.Permissions;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.sensor.MotionMonitorService;
import com.tellalio.android.argus.tracking.steps.StepCounterService;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.argus.utils.TextUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Method;

/**
 * A started-only service: each start restarts the redraw loop, and the loop itself ends the
 * service when the screen goes off.
 */
public class StepCounterAndActivityTrackerAppWidgetUpdateService extends Service {
    private static final String LOG_TAG = StepCounterAndActivityTrackerAppWidgetUpdateService.class.getSimpleName();

    /**
     * Static, so it is shared across instances; it is only read from the redraw on the handler
     * thread.
     */
    private static final DurationFormatter DURATION_FORMATTER = new DurationFormatter(false);

    /**
     * The METRIC units here never reach the output, because format is only called right after
     * setUnitsType has applied the user profile's units.
     */
    private static final DistanceFormatter DISTANCE_FORMATTER = new DynamicDistanceFormatter(UnitsType.METRIC, true);


    /**
     * The only message code the handler handles; any other code is left unhandled by returning
     * false.
     */
    private static final int MESSAGE_WHAT_UPDATE_WIDGET = 0;


    /**
     * Delay in milliseconds between redraws, so a screen that stays on gets roughly two widget
     * updates per second.
     */
    private static final int WIDGET_UPDATE_TIME_INTERVAL = 500;

    /**
     * The drawing objects below are built lazily by progressBitmap and reused on every tick, so no
     * bitmap or paint is allocated per frame.
     */
    private Canvas canvas;
    private Paint goalRingPaint;
    private Paint goalProgressPaint;
    private RectF goalBitmapRect;
    private RectF goalProgressRect;
    private Bitmap goalBitmap;
    /**
     * Replaces the whole metrics snapshot on every broadcast instead of merging into it.
     */
    private BroadcastReceiver stepCounterBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Guards against any intent that reaches the receiver without the expected action.
                if (intent == null || !"com.tellalio.android.caloriesbuddy.intents.STEPS_COUNT_CHANGED".equals(intent.getAction())) {
                    return;
                }
                // A missing extra reads as zero, so a broadcast that leaves out a value resets it
                // to zero rather than keeping the previous one.
                long timestamp = intent.getLongExtra("com.tellalio.android.caloriesbuddy.intents:timestamp", 0L);
                long timestampInDays = intent.getLongExtra("com.tellalio.android.caloriesbuddy.intents:day", 0L);
                int steps = intent.getIntExtra("com.tellalio.android.caloriesbuddy.intents:steps_count", 0);
                float calories = intent.getFloatExtra("com.tellalio.android.caloriesbuddy.intents:calories", 0.0f);
                float distance = intent.getFloatExtra("com.tellalio.android.caloriesbuddy.intents:distance", 0.0f);
                double activeDuration = intent.getDoubleExtra("com.tellalio.android.caloriesbuddy.intents:active_duration", 0.0);

                // Written here and read by the redraw loop; both run on the handler thread, so no
                // locking is needed.
                lastReceivedStepCounterMetrics = new StepCounterMetrics(timestamp, timestampInDays, distance, calories, steps, activeDuration);

            } catch (Throwable e) {
                Log.e(LOG_TAG, "Error while receiving argus steps change broadcast!", e);
            }
        }
    };

    /**
     * The state and the check-in are updated independently: each one only changes when its extra
     * is present in the broadcast.
     */
    private BroadcastReceiver activityTrackerBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null || !"com.tellalio.android.caloriesbuddy.intents.ACTIVITY_TRACKER_STATE_CHANGED".equals(intent.getAction())) {
                    return;
                }
                String trackerStateString = intent.getStringExtra("com.tellalio.android.caloriesbuddy.intents:ACTIVITY_TRACKER_STATE");
                // With no state extra, the previous state is kept. A string that does not name an
                // enum constant leaves state null, and the next redraw then falls back to the step
                // page.
                if (trackerStateString != null) {
                    MotionMonitorService.State state = null;
                    try {
                        state = MotionMonitorService.State.valueOf(trackerStateString);
                    } catch (Throwable e) {
                        Log.w(LOG_TAG, "Could not parse argus tracker state string!", e);
                    }

                    lastReceivedActivityTrackerState = state;
                }


                byte[] checkInData = intent.getByteArrayExtra("com.tellalio.android.caloriesbuddy.intents:ACTIVITY_TRACKER_CHECK_IN");
                if (checkInData != null) {

                    // The check-in arrives as Jackson Smile binary bytes. If decoding fails, the
                    // previously received check-in stays in place.
                    ObjectMapper mapper = ObjectMapperProvider.getSharedSmileInstance();
                    try {
                        lastReceivedActivityTrackerCheckIn = mapper.readValue(checkInData, CheckIn.class);
                    } catch (Throwable e) {
                        Log.e(LOG_TAG, "Could not deserialize checkIn!", e);
                    }
                }

            } catch (Throwable e) {
                Log.e(LOG_TAG, "Error while receiving argus tracker state broadcast!", e);
            }
        }
    };
    /**
     * Created without a Looper, so it is tied to the thread that constructs the service (the main
     * thread). Both receivers are registered with it as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MESSAGE_WHAT_UPDATE_WIDGET) {
                boolean screenOn;
                // Display.getState exists only from API 20. Older devices, and any failure here,
                // fall back to PowerManager.isScreenOn.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    try {
                        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        Display display = wm.getDefaultDisplay();
                        // Only STATE_OFF counts as off, so a dozing display still keeps the redraw
                        // loop running.
                        screenOn = display.getState() != Display.STATE_OFF;
                    } catch (Throwable e) {
                        Log.e(LOG_TAG, "Could not get display data! Falling back to deprecated PowerManager way!", e);
                        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                        //noinspection deprecation
                        screenOn = powerManager.isScreenOn();
                    }
                } else {
                    PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                    screenOn = powerManager.isScreenOn();
                }
                // Each tick schedules the next one, so the loop keeps running only while the
                // screen stays on.
                if (screenOn) {
                    updateAppWidgetsLayouts();
                    handler.sendEmptyMessageDelayed(MESSAGE_WHAT_UPDATE_WIDGET, WIDGET_UPDATE_TIME_INTERVAL);
                } else {
                    // Screen off: drop the sync-service binding before stopping, so the connection
                    // is not left behind.
                    if (checkInsSyncServiceConnection != null) {
                        try {
                            unbindService(checkInsSyncServiceConnection);
                        } catch (Throwable e) {
                            Log.w(LOG_TAG, "Should not happen!", e);
                        }
                        checkInsSyncServiceConnection = null;
                        checkInsSyncService = null;
                    }
                    // stopSelf(int) only stops the service if no newer start has arrived since
                    // this id was recorded. Clearing the id afterwards marks the loop as ended.
                    stopSelf(serviceRunId);
                    serviceRunId = null;
                }
                return true;
            }
            return false;
        }
    });
    /**
     * Tracks whether the receivers are registered, so they are registered once and unregistered at
     * most once in onDestroy.
     */
    private boolean receiversRegistered;

    /**
     * Non-null while a bind is wanted. The interface below stays null until onServiceConnected
     * runs and after a disconnect.
     */
    private ServiceConnection checkInsSyncServiceConnection;
    private ICheckInsSyncService checkInsSyncService;


    /**
     * Latest broadcast values; each stays null until its first broadcast arrives.
     */
    private StepCounterMetrics lastReceivedStepCounterMetrics;
    private CheckIn lastReceivedActivityTrackerCheckIn;
    private MotionMonitorService.State lastReceivedActivityTrackerState;

    /**
     * Cached from the last successful fetch, so distance can still be shown while the sync service
     * is disconnected.
     */
    private UserProfile userProfile;

    /**
     * Start id of the latest onStartCommand, used by stopSelf(int). It is null when the loop has
     * stopped the service.
     */
    private Integer serviceRunId;

    /**
     * Registers for the action, delivered from senders holding the permission of the same name. From
     * API 33 a receiver must say whether it is exported: it is, guarded by that permission.
     */
    private void registerPermittedReceiver(BroadcastReceiver receiver, String action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Passing the handler makes onReceive run on the handler's thread, the same thread as
            // the redraw loop.
            registerReceiver(receiver, new IntentFilter(action), action, handler, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(action), action, handler);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // An id is already recorded, so the loop is running. stopSelf with that older id does not
        // stop the service, because this newer start is now the latest.
        if (serviceRunId != null) {
            /*I don't know if this can even happen*/
            stopSelf(serviceRunId);
        } else if (!receiversRegistered) {
            registerPermittedReceiver(stepCounterBroadcastReceiver, "com.tellalio.android.caloriesbuddy.intents.STEPS_COUNT_CHANGED");
            registerPermittedReceiver(activityTrackerBroadcastReceiver, "com.tellalio.android.caloriesbuddy.intents.ACTIVITY_TRACKER_STATE_CHANGED");
            receiversRegistered = true;
        }

        // Recorded before the first tick is posted, so the screen-off branch always has an id to
        // pass to stopSelf.
        serviceRunId = startId;

        // Removing pending ticks before posting keeps a single redraw chain, even after repeated
        // starts.
        handler.removeMessages(MESSAGE_WHAT_UPDATE_WIDGET);
        handler.sendEmptyMessage(MESSAGE_WHAT_UPDATE_WIDGET);

        // Binds only when permissions are held, and only once per connection.
        if (hasPermissions() && checkInsSyncServiceConnection == null) {
            checkInsSyncServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    checkInsSyncService = CheckInsSyncServiceBinder.asInterface(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // The sync service went away. Rebind while the connection is still wanted; a
                    // null connection means an unbind already happened.
                    checkInsSyncService = null;
                    if (checkInsSyncServiceConnection != null) {
                        bindService(new Intent(StepCounterAndActivityTrackerAppWidgetUpdateService.this, CheckInsSyncService.class),
                                checkInsSyncServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
                    }
                }
            };
            bindService(new Intent(this, CheckInsSyncService.class), checkInsSyncServiceConnection,
                    Context.BIND_AUTO_CREATE | Context.BIND_ABOVE_CLIENT | Context.BIND_IMPORTANT);
        }

        // After the system kills the service it recreates it and calls onStartCommand with a null
        // intent, which is fine because the intent is never read.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loop first, so no redraw runs against a destroyed service.
        handler.removeMessages(MESSAGE_WHAT_UPDATE_WIDGET);
        if (receiversRegistered) {
            unregisterReceiver(activityTrackerBroadcastReceiver);
            unregisterReceiver(stepCounterBroadcastReceiver);
            receiversRegistered = false;
        }
        if (checkInsSyncServiceConnection != null) {
            try {
                unbindService(checkInsSyncServiceConnection);
            } catch (Throwable e) {
                Log.w(LOG_TAG, "Should not happen!", e);
            }
            checkInsSyncServiceConnection = null;
            checkInsSyncService = null;
        }
    }

    /**
     * Rebuilds every widget of the provider from the cached fields; an empty id list updates
     * nothing. Flipper child 1 is the tracker page and child 0 is the step page.
     */
    private void updateAppWidgetsLayouts() {
        boolean isStepCounterSupported = StepCounterService.isStepCounterSupported(this);
        ComponentName provider = new ComponentName(this, StepCounterAndActivityTrackerAppWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.app_widget_step_counter_and_activity_tracker);

            // The tracker page needs both an active state and a check-in. For example, LAUNCHED
            // with a check-in shows the tracker page, while IDLE shows the step page even if an
            // old check-in is still cached.
            if (lastReceivedActivityTrackerState != null &&
                    lastReceivedActivityTrackerState != MotionMonitorService.State.IDLE &&
                    lastReceivedActivityTrackerState != MotionMonitorService.State.STOPPING &&
                    lastReceivedActivityTrackerCheckIn != null) {
                ActivityDefinition activityDefinition = ActivityDefinitionsProvider.getInstance().
                        getActivityForType(lastReceivedActivityTrackerCheckIn.getType(), lastReceivedActivityTrackerCheckIn.getSubtype());
                // An unknown activity type or subtype falls back to the running definition, so
                // icon color and title usually still resolve.
                if (activityDefinition == null) {
                    activityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType("activity", "running");
                }

                try {
                    // Hidden RemoteViews API, looked up by reflection
                    Method setDrawableParameters = RemoteViews.class.getMethod("setDrawableParameters",
                            new Class[]{int.class, boolean.class, int.class, int.class, PorterDuff.Mode.class, int.class});
                    // Tints the tracker container's background with the activity's icon color
                    // using MULTIPLY, or with black when no definition was found.
                    setDrawableParameters.invoke(views, R.id.container_activity_tracker, true, -1,
                            activityDefinition != null ? activityDefinition.getIconColor() : Color.BLACK, PorterDuff.Mode.MULTIPLY, -1);
                } catch (Throwable e) {
                    Log.e(LOG_TAG, "Could not setup remoteView drawable background color!", e);
                }

                // Active duration takes precedence over total duration, and the value is 0 when
                // the check-in has neither.
                double duration = 0.0D;
                if (lastReceivedActivityTrackerCheckIn.getActiveDuration() != null) {
                    duration = lastReceivedActivityTrackerCheckIn.getActiveDuration().doubleValue();
                } else if (lastReceivedActivityTrackerCheckIn.getDuration() != null &&
                        lastReceivedActivityTrackerCheckIn.getDuration() != null) {
                    duration = lastReceivedActivityTrackerCheckIn.getDuration().doubleValue();
                }

                double distance = 0.0;
                if (lastReceivedActivityTrackerCheckIn.getDistance() != null) {
                    distance = lastReceivedActivityTrackerCheckIn.getDistance().floatValue();
                }

                views.setTextViewText(R.id.text_view_activity_duration, DURATION_FORMATTER.format(duration, null));
                // The profile is fetched on every tick while the service is connected. A failed
                // fetch keeps the cached profile.
                if (checkInsSyncService != null) {
                    try {
                        userProfile = checkInsSyncService.getUserProfile();
                    } catch (Throwable e) {
                        Log.w(LOG_TAG, "Could not get user profile from sync service!", e);
                    }
                }

                // Distance text stays empty until a profile has been seen, because the units come
                // from the profile.
                if (userProfile != null) {
                    DISTANCE_FORMATTER.setUnitsType(userProfile.getUnitsOrDefault());
                    views.setTextViewText(R.id.text_view_activity_distance, DISTANCE_FORMATTER.format(distance, null));
                } else {
                    views.setTextViewText(R.id.text_view_activity_distance, null);
                }

                Intent stopIntent = new Intent(this, ParseDeepLinkActivity.class);
                stopIntent.setData(DeepLinkUtils.URI_RECORDER_STOP);
                // Request codes 0, 1, 2 and 7 are all different, so each click target gets its own
                // PendingIntent instead of replacing another one.
                views.setOnClickPendingIntent(R.id.image_button_finish, PendingIntent.getActivity(this, 1, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                String title;
                int imageResId;
                int titleColor;
                Intent toggleActivityTrackerPauseResumeIntent;
                // These three states count as running and show a pause button. Any other active
                // state shows a resume button, the error title color and the paused title format.
                if (lastReceivedActivityTrackerState == MotionMonitorService.State.LAUNCHED ||
                        lastReceivedActivityTrackerState == MotionMonitorService.State.LAUNCHING ||
                        lastReceivedActivityTrackerState == MotionMonitorService.State.RESUMING) {
                    titleColor = ContextCompat.getColor(this, R.color.app_widget_title);
                    imageResId = R.drawable.icon_pause_small;
                    title = activityDefinition != null ? TextUtils.capitalise(activityDefinition.getTitle()) : null;
                    toggleActivityTrackerPauseResumeIntent = new Intent(this, ParseDeepLinkActivity.class);
                    toggleActivityTrackerPauseResumeIntent.setData(DeepLinkUtils.URI_RECORDER_PAUSE);
                } else {
                    titleColor = ContextCompat.getColor(this, R.color.app_widget_title_error);
                    imageResId = R.drawable.icon_resume_small;
                    title = activityDefinition != null ? getString(R.string.app_widget_activity_tracker_title_paused_format,
                            TextUtils.capitalise(activityDefinition.getTitle())) : null;
                    toggleActivityTrackerPauseResumeIntent = new Intent(this, ParseDeepLinkActivity.class);
                    toggleActivityTrackerPauseResumeIntent.setData(DeepLinkUtils.URI_RECORDER_RESUME);
                }
                views.setTextColor(R.id.text_view_activity_tracker_title, titleColor);
                views.setTextViewText(R.id.text_view_activity_tracker_title, title);
                views.setImageViewResource(R.id.image_button_pause_resume_activity_tracker, imageResId);
                views.setOnClickPendingIntent(R.id.image_button_pause_resume_activity_tracker, PendingIntent.getActivity(this, 2,
                        toggleActivityTrackerPauseResumeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                // Selects the tracker page of the flipper.
                views.setInt(R.id.view_flipper_root, "setDisplayedChild", 1);
            } else {
                // Shows 0 steps until the first step broadcast arrives.
                int stepsCount = 0;
                if (lastReceivedStepCounterMetrics != null) {
                    stepsCount = lastReceivedStepCounterMetrics.getSteps();
                }

                Intent addActivityIntent = new Intent(this, ParseDeepLinkActivity.class);
                // Builds the add-check-in deep link from its scheme, the authority checkins and
                // the path add.
                Uri.Builder uriBuilder = new Uri.Builder();
                uriBuilder.scheme("com.tellalio.android.caloriesbuddy");
                uriBuilder.authority("checkins");
                uriBuilder.appendPath("add");
                addActivityIntent.setData(uriBuilder.build());
                views.setOnClickPendingIntent(R.id.image_button_add_activity, PendingIntent.getActivity(this, 0,
                        addActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                boolean hasPermissions = hasPermissions();
                // The text is the step count, or "-" when the device has no step counter, or the
                // no-permissions title when permissions are missing.
                views.setTextViewText(R.id.text_view_steps_count, hasPermissions ? (isStepCounterSupported ? String.valueOf(stepsCount) : "-")
                        : getString(R.string.app_widget_no_permissions_title));

                // Progress toward a fixed goal of 10000 steps, clamped to [0, 1]. For example,
                // 2500 steps gives 0.25, which is drawn as a 90 degree arc.
                views.setImageViewBitmap(R.id.image_view_goal_completion, progressBitmap(Math.min(1.0f, Math.max((float)stepsCount / 10000.0f, 0.0f))));

                views.setTextViewText(R.id.text_view_step_counter_title,
                        hasPermissions ? (isStepCounterSupported ? getText(R.string.app_widget_step_counter_title)
                                : getText(R.string.dialog_step_counter_not_supported))
                                : getText(R.string.app_widget_no_permissions_message));
                views.setInt(R.id.view_flipper_root, "setDisplayedChild", 0);
            }

            // Without permissions, tapping the count or the title sends a broadcast to
            // WidgetPermissionBroadcastReceiver instead of doing nothing.
            if (!hasPermissions()) {
                views.setOnClickPendingIntent(R.id.text_view_steps_count, getPendingSelfIntent(this, "permission_widget"));
                views.setOnClickPendingIntent(R.id.text_view_step_counter_title, getPendingSelfIntent(this, "permission_widget"));
            }

            // Pushes the freshly built views. Every call replaces the widget's whole layout state,
            // which is why each tick sets every view again.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Both click targets use the same action and request code 7, so they resolve to one shared
     * PendingIntent.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {

        Intent intent = new Intent(context, WidgetPermissionBroadcastReceiver.class);
        intent.setAction(action);

        return PendingIntent.getBroadcast(context, 7, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private boolean hasPermissions() {
        // Permission state is read again on each call, so a grant shows up on the next tick
        // without restarting the service.
        return PermissionsHandler.hasPermissionsAlready(Permissions.Preset.WIDGET, this);
    }

    /**
     * Draws a grey ring with a progress arc over it into one reused bitmap and returns that same
     * bitmap each time.
     */
    private Bitmap progressBitmap(float progress) {
        progress = Math.min(1.0f, Math.max(progress, 0.0f));
        if (goalBitmapRect == null) {
            int size = getResources().getDimensionPixelSize(R.dimen.app_widget_step_counter_goal_view_size);
            goalBitmapRect = new RectF();
            goalBitmapRect.top = 0.0f;
            goalBitmapRect.left = 0.0f;
            goalBitmapRect.right = size;
            goalBitmapRect.bottom = size;

            // The progress rect is inset by half the arc stroke so the stroke stays inside the
            // bitmap. For example, size 100 with stroke 10 gives a rect from 5 to 95.
            goalProgressRect = new RectF();
            int progressStroke = getResources().getDimensionPixelOffset(R.dimen.app_widget_step_counter_goal_progress_stroke);
            goalProgressRect.top = progressStroke / 2.0f;
            goalProgressRect.left = progressStroke / 2.0f;
            goalProgressRect.right = size - progressStroke / 2.0f;
            goalProgressRect.bottom = size - progressStroke / 2.0f;
        }
        // A recycled bitmap cannot be drawn into, so a new bitmap and a new canvas are created
        // together.
        if (goalBitmap == null || goalBitmap.isRecycled()) {
            goalBitmap = Bitmap.createBitmap((int) goalBitmapRect.width(), (int) goalBitmapRect.height(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(goalBitmap);
        }
        if (goalRingPaint == null) {
            goalRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            goalRingPaint.setStyle(Paint.Style.STROKE);
            goalRingPaint.setColor(ContextCompat.getColor(this, R.color.app_widget_step_counter_goal_ring));
            goalRingPaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.app_widget_step_counter_goal_ring_stroke));
        }
        if (goalProgressPaint == null) {
            goalProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            goalProgressPaint.setStyle(Paint.Style.STROKE);
            goalProgressPaint.setColor(ContextCompat.getColor(this, R.color.app_widget_step_counter_goal_progress));
            goalProgressPaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.app_widget_step_counter_goal_progress_stroke));
        }

        // Clears to transparent first, because the reused bitmap still holds the previous frame's
        // arc.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // The radius is the half-width minus half the ring stroke, truncated to int. For example,
        // size 100 with stroke 4 gives a radius of 48.
        canvas.drawCircle(goalBitmapRect.centerX(), goalBitmapRect.centerY(),
                (int) (goalBitmapRect.centerX() - goalRingPaint.getStrokeWidth() / 2.0), goalRingPaint);

        // Starts at -90 degrees (12 o'clock) and sweeps clockwise; progress 0.5 sweeps 180 degrees
        // and ends at 6 o'clock.
        canvas.drawArc(goalProgressRect, -90.0f, progress * 360.0f, false, goalProgressPaint);

        return goalBitmap;
    }

    /**
     * Immutable snapshot of one step broadcast. Only the step count is read by the widget.
     */
    private static final class StepCounterMetrics implements Parcelable {

        public static final Creator<StepCounterMetrics> CREATOR = new Creator<StepCounterMetrics>() {
            public StepCounterMetrics createFromParcel(Parcel source) {
                return new StepCounterMetrics(source);
            }

            public StepCounterMetrics[] newArray(int capacity) {
                return new StepCounterMetrics[capacity];
            }
        };
        private final long timestamp;
        private final long timestampInDays;
        private final Float distance;
        private final Float calories;
        private final int steps;
        private final double activeDuration;

        StepCounterMetrics(long timestamp, long timestampInDays, float distance, float calories, int steps, double activeDuration) {
            this.timestamp = timestamp;
            this.timestampInDays = timestampInDays;
            this.distance = distance;
            this.calories = calories;
            this.steps = steps;
            this.activeDuration = activeDuration;
        }

        /**
         * Reads fields in the same order writeToParcel writes them; changing either order breaks
         * unparcelling.
         */
        protected StepCounterMetrics(Parcel in) {
            this.timestamp = in.readLong();
            this.timestampInDays = in.readLong();
            this.distance = in.readFloat();
            this.calories = in.readFloat();
            this.steps = in.readInt();
            this.activeDuration = in.readDouble();
        }

        @SuppressWarnings("unused")
        public long getTimestamp() {
            return timestamp;
        }

        @SuppressWarnings("unused")
        public long getTimestampInDays() {
            return timestampInDays;
        }

        @SuppressWarnings("unused")
        public float getDistance() {
            return distance;
        }

        @SuppressWarnings("unused")
        public float getCalories() {
            return calories;
        }

        public int getSteps() {
            return steps;
        }

        @SuppressWarnings("unused")
        public double getActiveDuration() {
            return activeDuration;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must stay in step with the Parcel constructor.
            dest.writeLong(this.timestamp);
            dest.writeLong(this.timestampInDays);
            dest.writeFloat(this.distance);
            dest.writeFloat(this.calories);
            dest.writeInt(this.steps);
            dest.writeDouble(this.activeDuration);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof StepCounterMetrics)) return false;

            StepCounterMetrics that = (StepCounterMetrics) o;

            // Float.compare and Double.compare treat NaN as equal to itself and tell 0.0 apart
            // from -0.0, unlike ==.
            if (Double.compare(that.activeDuration, activeDuration) != 0) return false;
            if (Float.compare(that.calories, calories) != 0) return false;
            if (Float.compare(that.distance, distance) != 0) return false;
            if (steps != that.steps) return false;
            if (timestamp != that.timestamp) return false;
            return timestampInDays == that.timestampInDays;

        }

        @Override
        public int hashCode() {
            int result;
            long temp;
            // Combines the fields with the usual multiplier of 31, folding each long to an int by
            // XOR-ing its high half into its low half.
            result = (int) (timestamp ^ (timestamp >>> 32));
            result = 31 * result + (int) (timestampInDays ^ (timestampInDays >>> 32));
            result = 31 * result + (distance != +0.0f ? Float.floatToIntBits(distance) : 0);
            result = 31 * result + (calories != +0.0f ? Float.floatToIntBits(calories) : 0);
            result = 31 * result + steps;
            temp = Double.doubleToLongBits(activeDuration);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

        @Override
        public String toString() {
            return "ArgusDailyMetrics{ " +
                    "timestamp=" + timestamp +
                    ", timestampInDays=" + timestampInDays +
                    ", distance=" + distance +
                    ", calories=" + calories +
                    ", steps=" + steps +
                    ", activeDuration=" + activeDuration +
                    " }";
        }
    }
}
