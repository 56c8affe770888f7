package com.tellalio.android.argus.tracking.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.check_ins.sync.SyncJobs;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;
import com.tellalio.android.host.OfflineAnalytics;
import com.tellalio.android.instantheartrate.StandInServerRecords;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

/**
 * The background step counter takes the phone's step sensor (Google Fit is off in the settings), shows its
 * notification, pings the server when the day starts and counts the day's steps.
 */
@RunWith(HostRunner.class)
public class StepCounterServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Session session;
    private SensorManager sensors;

    @Before
    public void signInOnAPhoneWithAStepSensor() throws Exception {
        session = Host.signUp("steps");
        OfflineAnalytics.install();
        // The system's part of binding the check-ins sync service.
        SyncJobs.install();
        sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));
        // The service's check-in updates (AsyncTasks) run in order as soon as they are started.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void backgroundTasksAsUsual() {
        ShadowPausedAsyncTask.reset();
    }

    /** The step sensor reports the steps counted since the phone started. */
    private void sensorReports(float stepsSinceBoot) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER))
                .setValues(new float[]{stepsSinceBoot})
                .setTimestamp(System.nanoTime())
                .build());
    }

    private static void timePasses(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    @Test
    public void theDaysStepsAreCountedShownAndPinged() throws Exception {
        assertTrue(StepCounterService.startStepCounter(app, false));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(StepCounterService.class.getName(), start.getComponent().getClassName());
        ServiceController<StepCounterService> service =
                Robolectric.buildService(StepCounterService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("no notification", shadowOf(service.get()).getLastForegroundNotification());

        sensorReports(1000);
        timePasses(Duration.ofSeconds(6));
        sensorReports(1100);
        timePasses(Duration.ofSeconds(6));
        // the day has started: its first count is saved and pinged to the server
        List<String> pings = Host.await(() -> {
            List<String> p = StandInServerRecords.pingsOf(session.getUserId());
            return p.isEmpty() ? null : p;
        });
        assertTrue(pings.toString(), pings.get(0).contains("\"daynumber\""));

        sensorReports(1250);
        // the count is saved at most once a second: the service's five-second rounds go on until it is
        Intent counted = Host.await(() -> {
            timePasses(Duration.ofSeconds(5));
            Intent last = null;
            for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
                if (StepCounterService.BROADCAST_STEPS_COUNT_ACTION.equals(broadcast.getAction())) last = broadcast;
            }
            return last != null && last.getIntExtra(StepCounterService.EXTRA_KEY_STEPS_COUNT, -1) == 150 ? last : null;
        });
        assertEquals(150, counted.getIntExtra(StepCounterService.EXTRA_KEY_STEPS_COUNT, -1));
        service.destroy();
    }
}
