/*
 * Records a simulated walk through MotionMonitorService under Robolectric, playing the system's
 * part by hand. Setup stores a profile with birthday, weight, height and native location, adds an
 * accelerometer, grants location and enables GPS. Each time the app starts the service,
 * deliverCommand takes that Intent from the shadow application, creates and binds the service on
 * first use and calls onStartCommand, after which the test polls the binder for the expected
 * state. walk posts synthetic accelerometer readings and GPS fixes so the live check-in gains
 * steps, a path, distance and calories. Pause, resume and stop follow the same send, deliver and
 * await cycle.
 */
package com.tellalio.android.argus.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.LocationClientType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.sync.SyncJobs;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * A walk is recorded by the motion monitor (accelerometer steps, GPS path, distance, calories) into a live
 * check-in; pausing and resuming mark the pause; stopping closes the check-in.
 */
@RunWith(HostRunner.class)
public class MotionMonitorServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SensorManager sensors;
    /**
     * Null until the first command arrives, so the service is created and bound once and every
     * later command reaches that same instance.
     */
    private ServiceController<MotionMonitorService> controller;
    /**
     * Binder from the first onBind, used to poll the service state and to read the live check-in.
     */
    private IMotionMonitorService binder;
    /**
     * Counts delivered commands so each onStartCommand gets a new start id, starting at 1.
     */
    private int commands;

    @Before
    public void aWalkerWithAPhone() {
        UserProfile profile = new UserProfile();
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -35);
        profile.setBirthday(birthday.getTime());
        profile.setWeight(75.0);
        profile.setHeight(1.8);
        profile.setLocationClientType(LocationClientType.NATIVE);
        TestProfileRepositoryImpl.INSTANCE.updateUser(profile);
        // The system's part of binding the check-ins sync service.
        SyncJobs.install();
        sensors = app.getSystemService(SensorManager.class);
        // The accelerometer is added so that the service and walk find one through the sensor
        // manager.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Fine and coarse location are granted and GPS is enabled so the fixes walk simulates can
        // reach the service.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Hands the service the command the app last sent it, as the system does. */
    private void deliverCommand() {
        Intent command;
        // Intents for other services the app started are skipped; an empty queue fails the test
        // instead of looping forever.
        do {
            command = shadowOf(app).getNextStartedService();
            assertNotNull("no command for the motion monitor", command);
        } while (!MotionMonitorService.class.getName().equals(command.getComponent().getClassName()));
        if (controller == null) {
            controller = Robolectric.buildService(MotionMonitorService.class, command).create();
            // Idles after create so work that create posted to the main looper has run before the
            // service is bound.
            shadowOf(Looper.getMainLooper()).idle();
            binder = (IMotionMonitorService) controller.get().onBind(command);
        }
        // buildService only creates the service, so each command is passed to onStartCommand
        // directly with flags 0 and the next start id.
        controller.get().onStartCommand(command, 0, ++commands);
    }

    private void awaitState(MotionMonitorService.State state) throws Exception {
        await(() -> {
            try {
                // The binder reports the state as an int, so it is compared with the enum's
                // ordinal.
                return binder.getState() == state.ordinal();
            } catch (Exception e) {
                // The lambda is a BooleanSupplier and cannot throw checked exceptions, so a
                // failing binder call becomes an AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    /** {@code seconds} of walking at two steps a second, with a GPS fix each second, 10 m further north. */
    public static void walk(int seconds, long startNanos, double startLatitude) {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = app.getSystemService(SensorManager.class);
        List<SensorEventListener> listeners = shadowOf(sensors).getListeners();
        assertFalse("the accelerometer is not listened to", listeners.isEmpty());
        // Only the first listener is driven, taken as the service's accelerometer listener; it is
        // also cast to Handler so readings are posted to its thread instead of running on the test
        // thread.
        SensorEventListener listener = listeners.get(0);
        Handler sensorThread = (Handler) listener;
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Fifty readings per second: ten seconds give 500 readings with t running from 0 to 9.98.
        for (int i = 0; i < seconds * 50; i++) {
            double t = i / 50.0;
            // The vertical reading is 9.81 plus up to 40 percent on a 2 Hz sine, with the negative
            // half cut to zero, so each second has two peaks near 13.73; a ten second walk holds
            // about 20 peaks, above the 15 steps awaited later.
            float g = (float) (9.81 * (1 + 0.4 * Math.max(0, Math.sin(2 * Math.PI * 2 * t))));
            // Timestamps advance 20 ms per reading from startNanos, so the first walk ends at
            // 10.98 s and the second, starting at 11 s, follows it.
            long nanos = startNanos + (long) (t * 1e9);
            sensorThread.post(() -> listener.onSensorChanged(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0, g, 0}).setTimestamp(nanos).build()));
            // A fix is sent on the last reading of each second, at i equal to 49, 99 and so on.
            if (i % 50 == 49) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                // i / 50 is integer division, so the first fix lies at startLatitude and each
                // later one 0.00009 degrees further; ten seconds give ten fixes.
                fix.setLatitude(startLatitude + (i / 50) * 0.00009);
                fix.setLongitude(14.5);
                fix.setAccuracy(5);
                // Wall time in milliseconds and elapsed time in nanoseconds both come from the
                // sensor timestamp, keeping fixes and steps on one clock.
                fix.setTime(nanos / 1_000_000);
                fix.setElapsedRealtimeNanos(nanos);
                shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
            }
        }
    }

    @Test
    public void aWalkIsRecordedPausedResumedAndStopped() throws Exception {
        // The check-in is made a live walk whose start is its own timestamp before it is handed to
        // the service.
        CheckIn walking = new CheckIn(ActivityDefinitionsProvider.getInstance().getActivityForType("activity", "walking"));
        walking.setStart(walking.getTimeStamp());
        walking.setLive(true);
        MotionMonitorService.start(app, new MotionMonitorParameters(true, true, false, walking, true),
                MotionMonitorService.ACTION_START_ARGUS_MOTION_PROCESSOR);
        deliverCommand();
        awaitState(MotionMonitorService.State.LAUNCHED);

        walk(10, 1_000_000_000L, 46.05);
        CheckIn live = binder.getCheckIn();
        // The thresholds sit below the roughly 20 steps and 10 fixes the walk produces.
        await(() -> live.getSteps() != null && live.getSteps() >= 15
                && live.getPropertyAsList("path") != null && live.getPropertyAsList("path").size() >= 3);
        assertTrue(live.getLive());
        assertTrue(live.getPropertyAsDouble("distance") > 0);
        assertTrue(live.getCalories() > 0);

        MotionMonitorService.startWithAction(app, MotionMonitorService.ACTION_PAUSE_ARGUS_MOTION_PROCESSOR);
        deliverCommand();
        awaitState(MotionMonitorService.State.PAUSED);
        // Pausing adds one entry to pauses and resuming a second, so the list grows to 1 and then
        // 2.
        assertEquals(1, live.getPropertyAsList("pauses").size());
        MotionMonitorService.startWithAction(app, MotionMonitorService.ACTION_RESUME_ARGUS_MOTION_PROCESSOR);
        deliverCommand();
        awaitState(MotionMonitorService.State.LAUNCHED);
        assertEquals(2, live.getPropertyAsList("pauses").size());

        // Taken before the second walk so the test can show that steps still count after resume
        // and are kept through the stop.
        int stepsBeforeStop = live.getSteps();
        // Starts at 11 s, after the first walk's last timestamp, and from a new latitude.
        walk(5, 11_000_000_000L, 46.06);
        await(() -> live.getSteps() > stepsBeforeStop);
        MotionMonitorService.stop(app);
        deliverCommand();
        awaitState(MotionMonitorService.State.IDLE);
        assertFalse(live.getLive());
        assertTrue(live.getSteps() > stepsBeforeStop);
        // The service is destroyed at the end of the test.
        controller.destroy();
    }

    /**
     * Maps false to null, so Host.await goes on waiting until the condition holds.
     */
    private static void await(BooleanSupplier condition) {
        Host.await(() -> condition.getAsBoolean() ? true : null);
    }
}
