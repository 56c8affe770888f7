package com.tellalio.android.argus.app_widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.tellalio.android.host.HostRunner;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;

/** Job 11: the home-screen step widget shows the counted steps and a running activity tracker. */
@RunWith(HostRunner.class)
public class StepWidgetTest {
    private static final String STEPS = "com.tellalio.android.caloriesbuddy.intents.STEPS_COUNT_CHANGED";
    private static final String TRACKER = "com.tellalio.android.caloriesbuddy.intents.ACTIVITY_TRACKER_STATE_CHANGED";
    private final Application app = RuntimeEnvironment.getApplication();
    private AppWidgetManager widgets;
    private int widgetId;

    @Before
    public void placeTheWidget() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, STEPS, TRACKER);
        widgets = AppWidgetManager.getInstance(app);

        widgetId = shadowOf(widgets).createWidget(StepCounterAndActivityTrackerAppWidgetProvider.class,
                R.layout.app_widget_step_counter_and_activity_tracker);
        Intent update = shadowOf(app).getNextStartedService();
        while (update != null && !StepCounterAndActivityTrackerAppWidgetUpdateService.class.getName().equals(update.getComponent().getClassName())) {
            update = shadowOf(app).getNextStartedService();
        }
        assertNotNull("placing the widget started no update service", update);
        Robolectric.buildService(StepCounterAndActivityTrackerAppWidgetUpdateService.class, update).create().startCommand(0, 1);
    }

    @Test
    public void showsTheStepsTheCounterBroadcasts() {
        broadcast(new Intent(STEPS).putExtra("com.tellalio.android.caloriesbuddy.intents:steps_count", 2500));
        redraw();

        View widget = shadowOf(widgets).getViewFor(widgetId);
        assertEquals(0, ((ViewFlipper) widget.findViewById(R.id.view_flipper_root)).getDisplayedChild());
        assertEquals("2500", ((TextView) widget.findViewById(R.id.text_view_steps_count)).getText().toString());
    }

    @Test
    public void showsTheRunningActivityTracker() throws Exception {
        CheckIn running = new CheckIn();
        running.setType("activity");
        running.setSubtype("running");
        byte[] data = ObjectMapperProvider.getSharedSmileInstance().writeValueAsBytes(running);
        broadcast(new Intent(TRACKER)
                .putExtra("com.tellalio.android.caloriesbuddy.intents:ACTIVITY_TRACKER_STATE", "LAUNCHED")
                .putExtra("com.tellalio.android.caloriesbuddy.intents:ACTIVITY_TRACKER_CHECK_IN", data));
        redraw();

        View widget = shadowOf(widgets).getViewFor(widgetId);
        assertEquals(1, ((ViewFlipper) widget.findViewById(R.id.view_flipper_root)).getDisplayedChild());
    }

    /** Hands the broadcast to the receivers registered for it, as the system does. */
    private void broadcast(Intent intent) {
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (registered.intentFilter.hasAction(intent.getAction())) {
                registered.broadcastReceiver.onReceive(app, intent);
            }
        }
    }

    /** The service redraws the widget every half second while the screen is on. */
    private static void redraw() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
