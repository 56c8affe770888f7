/*
 * Runs one walk from start to finish under Robolectric. The test signs up a user, stores a full
 * profile, adds an accelerometer, grants fine location, enables GPS and registers the motion
 * monitor service's binder for its intent. It then launches the walk from the activity resolver.
 * Robolectric only records started services, so each user step that sends the monitor a command
 * (launch, pause, completion result) is followed by deliverCommand, which hands the command to
 * onStartCommand. The test checks the tiles, the pause and end buttons, the privacy chosen on the
 * completion screen, the server's copy of the finished walk and the monitor's return to idle.
 */
package com.tellalio.android.argus.check_ins.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.view.View;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.CheckIns;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.LocationClientType;
import com.tellalio.android.argus.api.model.Privacy;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.CheckInsRequest;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.CompletionActivity;
import com.tellalio.android.argus.check_ins.details.UserActivityResolverActivity;
import com.tellalio.android.argus.check_ins.sync.SyncJobs;
import com.tellalio.android.argus.sensor.IMotionMonitorService;
import com.tellalio.android.argus.sensor.MotionMonitorService;
import com.tellalio.android.argus.sensor.MotionMonitorServiceTest;
import com.tellalio.android.argus.view.DetailedValue;
import com.tellalio.android.argus.view.FloatingActionButton;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostJobScheduler;
import com.tellalio.android.host.HostRunner;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

/**
 * A walk is started from its logging entry on the GPS screen, paused and ended there; the completion screen
 * takes its privacy, the recording stops, the walk reaches the server and its detail page opens.
 */
@RunWith(HostRunner.class)
@Config(shadows = HostJobScheduler.class)
public class MotionProcessorActivityTest {
    /**
     * The shadow of this application records started services and the binder mappings that the
     * test and deliverCommand rely on.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built in the test before the first deliverCommand call, which dereferences it.
     */
    private ServiceController<MotionMonitorService> monitor;

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void aWalkIsRecordedEndedCompletedAndItsDetailsOpen() throws Exception {
        // The session is kept to read the walk back from the server at the end.
        Session session = Host.signUp("walk");
        UserProfile profile = new UserProfile();
        // Birthday is set 35 years before now, so the stored profile has an age as well as a
        // weight and a height.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -35);
        profile.setBirthday(birthday.getTime());
        profile.setWeight(75.0);
        profile.setHeight(1.8);
        profile.setLocationClientType(LocationClientType.NATIVE);
        TestProfileRepositoryImpl.INSTANCE.updateUser(profile);
        SyncJobs.install();
        // Registers an accelerometer with the shadow sensor manager; the next two lines grant fine
        // location and enable the GPS provider.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The system's part of binding the motion monitor.
        monitor = Robolectric.buildService(MotionMonitorService.class).create();
        Intent binding = new Intent(app, MotionMonitorService.class);
        // Maps this exact intent to the real binder from onBind, so a bindService call with it
        // reaches the built service; the same intent is reused at the end to get the binder whose
        // state is checked.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(binding, binding.getComponent(), monitor.get().onBind(binding));

        // The resolver is started for the walking definition in "LOG" mode; the next line waits,
        // with a limit of 5000, for the activity it starts, which must be the GPS screen.
        UserActivityResolverActivity.start(app, ActivityDefinitionsProvider.getInstance().getActivityForType("activity", "walking"), null, "LOG");
        Intent gpsScreen = Host.awaitStartedActivity(5000);
        assertEquals(MotionProcessorActivity.class.getName(), gpsScreen.getComponent().getClassName());
        // setup() takes the activity through creation, start and resume, so its pages and buttons
        // exist before the test reads them.
        ActivityController<MotionProcessorActivity> controller = Robolectric.buildActivity(MotionProcessorActivity.class, gpsScreen).setup();
        MotionProcessorActivity activity = controller.get();
        // The launch command the screen sent reaches the service only here.
        deliverCommand();
        // The lambda returns null until the fragment's last known state is LAUNCHED, so the await
        // keeps waiting until then.
        Host.await(() -> AbstractMotionProcessorFragment.lastKnownState == MotionMonitorService.State.LAUNCHED ? true : null);
        // Pending GPS location requests show that the service has started following the route
        // after the launch.
        assertFalse("the route is not followed", shadowOf(app.getSystemService(LocationManager.class))
                .getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // A few steps: the duration and distance tiles show their figures, on the screen.
        MotionMonitorServiceTest.walk(5, 1_000_000_000L, 46.05);
        // For every tile on page 0, the test waits until its value view has text and then checks
        // that the view is on screen.
        for (DetailedValue tile : ((AbstractMotionProcessorFragment) activity.getPage(0)).detailedValues) {
            Host.onScreen(Host.await(() -> tile.getValueView().length() > 0 ? tile.getValueView() : null));
        }
        Host.onScreen(activity.getWindow().getDecorView(), "mi");

        // After the click, deliverCommand passes the pause command to the service, and only then
        // is the end action awaited.
        FloatingActionButton pause = Host.onScreen(activity.findViewById(R.id.fragment_map_gps_pause_button));
        assertNotNull("the pause button has no sign", pause.getDrawable());
        pause.performClick();
        deliverCommand();
        // visible returns null while the end view is missing or not VISIBLE, so the await waits
        // until the paused state shows it.
        FloatingActionButton end = Host.onScreen(Host.await(() -> visible(activity.findViewById(R.id.action_end))));
        assertNotNull("the end button has no sign", end.getDrawable());
        end.performClick();
        // Ending starts the completion screen for a result, and its request code must be
        // CompletionActivity.REQUEST_CODE.
        ShadowActivity.IntentForResult completionRequest = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CompletionActivity.REQUEST_CODE, completionRequest.requestCode);

        CompletionActivity completion = Robolectric.buildActivity(CompletionActivity.class, completionRequest.intent).setup().get();
        // The public privacy option is picked and then accepted, which must finish the completion
        // screen.
        completion.findViewById(R.id.completion_fragment_private_settings_public).performClick();
        completion.findViewById(R.id.toolbar_accept_button).performClick();
        assertTrue(completion.isFinishing());
        // Robolectric does not route results between activities, so the completion screen's result
        // code and intent are fed back to the GPS screen by hand; the command this triggers is
        // then delivered.
        shadowOf(activity).receiveResult(completionRequest.intent, shadowOf(completion).getResultCode(), shadowOf(completion).getResultIntent());
        deliverCommand();
        assertTrue(activity.isFinishing());

        Intent details = Host.awaitStartedActivity(5000);
        assertEquals(CheckinDetailActivity.class.getName(), details.getComponent().getClassName());
        // Polls the server until a walking check-in whose live flag is FALSE appears;
        // Boolean.FALSE.equals treats a null flag as not finished.
        ICheckIn walk = Host.await(() -> {
            CheckIns onServer = API.getInstance().callRequest(new CheckInsRequest.Builder().setSession(session).build());
            for (ICheckIn c : onServer.getCheckIns()) if ("walking".equals(c.getSubtype()) && Boolean.FALSE.equals(c.getLive())) return c;
            return null;
        });
        // The stored privacy must be the integer value of PUBLIC, the option picked on the
        // completion screen.
        assertEquals(Privacy.PUBLIC.getIntValue(), (int) walk.getPrivacy());
        // The binder reports its state as an int, which is compared with the IDLE ordinal until
        // the recording has stopped.
        IMotionMonitorService binder = (IMotionMonitorService) monitor.get().onBind(binding);
        Host.await(() -> binder.getState() == MotionMonitorService.State.IDLE.ordinal() ? true : null);
        // The activity is destroyed before the service it is bound to.
        controller.destroy();
        monitor.destroy();
    }

    /** Hands the motion monitor the next command the app sent it (bindings are recorded as starts too), as the system does. */
    private void deliverCommand() throws Exception {
        // getNextStartedService drains the recorded starts; entries without the action-type extra,
        // such as recorded bindings, are dropped, so each command is taken once, and an empty
        // queue returns null so the await tries again.
        Intent command = Host.await(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                if (next.hasExtra(MotionMonitorService.ACTION_PARAMETER_ACTION_TYPE)) return next;
            }
            return null;
        });
        // Flags 0 and start id 1 are passed for every command.
        monitor.get().onStartCommand(command, 0, 1);
    }

    /**
     * Returns the view only when it exists and is VISIBLE, otherwise null, so it can be used as an
     * await condition.
     */
    private static <T extends View> T visible(T view) {
        return view != null && view.getVisibility() == View.VISIBLE ? view : null;
    }
}
