/*
 * Places the step widget on a simulated home screen, drives its update service with broadcasts,
 * and reads the views the widget renders. Setup adds a step-counter sensor, grants fine location,
 * creates the widget, and starts the update service from the start intent the app issued, so the
 * service runs with its real extras. Tests then send the broadcasts the app's services send,
 * advance the main looper so the service redraws, and inspect the text or flipper child shown. One
 * test runs the real step counter service on sensor events; the others broadcast a count or
 * tracker state directly.
 */
package com.tellalio.android.argus.app_widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.check_ins.sync.SyncJobs;
import com.tellalio.android.argus.tracking.steps.StepCounterService;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;
import com.tellalio.android.host.OfflineAnalytics;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

/** The home-screen step widget shows the counted steps and a running activity tracker. */
@RunWith(HostRunner.class)
public class StepWidgetTest {
    /**
     * These broadcast actions also serve as the receiver permission name when they are sent (see
     * broadcast).
     */
    private static final String STEPS = "com.tellalio.android.caloriesbuddy.intents.STEPS_COUNT_CHANGED";
    private static final String TRACKER = "com.tellalio.android.caloriesbuddy.intents.ACTIVITY_TRACKER_STATE_CHANGED";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in placeTheWidget; every test reads the widget's views through this manager and
     * widgetId.
     */
    private AppWidgetManager widgets;
    private int widgetId;

    @Before
    public void placeTheWidget() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before the service starts, so it is already present when the app
        // looks for it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        // Granted for every test; the permission test denies it again after setup.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        widgets = AppWidgetManager.getInstance(app);

        // Creating the widget issues the start of the update service, and started() picks up that
        // start just below.
        widgetId = shadowOf(widgets).createWidget(StepCounterAndActivityTrackerAppWidgetProvider.class,
                R.layout.app_widget_step_counter_and_activity_tracker);
        // The service is built from the app's own start intent and given one start command, so it
        // sees its real extras.
        Robolectric.buildService(StepCounterAndActivityTrackerAppWidgetUpdateService.class,
                started(StepCounterAndActivityTrackerAppWidgetUpdateService.class)).create().startCommand(0, 1);
    }

    @Test
    public void showsTheStepsTheCounterBroadcasts() throws Exception {
        Host.signUp("widget");
        OfflineAnalytics.install();
        SyncJobs.install();
        // Async tasks now run inline on the calling thread, so work they carry is done before the
        // looper is advanced; the finally block restores the default for later tests.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            assertTrue(StepCounterService.startStepCounter(app, false));
            ServiceController<StepCounterService> counter =
                    Robolectric.buildService(StepCounterService.class, started(StepCounterService.class)).create().startCommand(0, 1);
            SensorManager sensors = app.getSystemService(SensorManager.class);
            // Each reading is a cumulative count sent with the current time. Six seconds of looper
            // time then pass, so the counter's timed work can run between readings.
            for (float stepsSinceBoot : new float[]{1000, 1100, 1250}) {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER))
                        .setValues(new float[]{stepsSinceBoot}).setTimestamp(System.nanoTime()).build());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            }
            // the day's 150 steps, as the counter's rounds broadcast them
            Host.await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                // The ternary returns null rather than false, so await keeps waiting until the
                // text reads "150".
                return "150".equals(shadowOf(widgets).getViewFor(widgetId).<TextView>findViewById(R.id.text_view_steps_count).getText().toString()) ? true : null;
            });
            // The counter is destroyed before the finally block resets ShadowPausedAsyncTask.
            counter.destroy();
        } finally {
            ShadowPausedAsyncTask.reset();
        }
    }

    @Test
    public void withoutTheLocationPermissionAsksForItInsteadOfCounting() {
        // The permission is denied after setup's grant, so the service is already running when the
        // count broadcast arrives.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The count of 2500 is never shown; with the permission missing, the steps view carries
        // the no-permission title instead.
        broadcast(new Intent(STEPS).putExtra("com.tellalio.android.caloriesbuddy.intents:steps_count", 2500));
        redraw();

        View widget = shadowOf(widgets).getViewFor(widgetId);
        assertEquals(app.getString(R.string.app_widget_no_permissions_title),
                ((TextView) widget.findViewById(R.id.text_view_steps_count)).getText().toString());
    }

    @Test
    public void showsTheRunningActivityTracker() throws Exception {
        CheckIn running = new CheckIn();
        running.setType("activity");
        running.setSubtype("running");
        // The tracker's check-in travels as Smile-encoded bytes from the shared mapper.
        byte[] data = ObjectMapperProvider.getSharedSmileInstance().writeValueAsBytes(running);
        broadcast(new Intent(TRACKER)
                .putExtra("com.tellalio.android.caloriesbuddy.intents:ACTIVITY_TRACKER_STATE", "LAUNCHED")
                .putExtra("com.tellalio.android.caloriesbuddy.intents:ACTIVITY_TRACKER_CHECK_IN", data));
        redraw();

        View widget = shadowOf(widgets).getViewFor(widgetId);
        // A launched tracker flips the root to its second child, index 1.
        assertEquals(1, ((ViewFlipper) widget.findViewById(R.id.view_flipper_root)).getDisplayedChild());
    }

    /** Sends the broadcast as the app's services send it: for holders of the permission named as its action. */
    private void broadcast(Intent intent) {
        // The second argument is the receiver permission, set to the action string itself.
        app.sendBroadcast(intent, intent.getAction());
    }

    /** The app's start of the service (the services it started before that are passed over). */
    private Intent started(Class<?> service) {
        // Started services wait in a queue. Starts of other services are taken off and dropped
        // until one targets the given class, so each call moves the queue forward for good.
        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && !service.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertNotNull("not started: " + service.getSimpleName(), start);
        return start;
    }

    /** The service redraws the widget every half second while the screen is on. */
    private static void redraw() {
        // 600 ms of looper time is longer than the half-second period, so at least one redraw
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
