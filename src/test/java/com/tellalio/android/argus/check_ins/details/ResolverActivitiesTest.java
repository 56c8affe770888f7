/*
 * Two Robolectric tests of the resolver screens that turn a chosen activity type into a logged
 * value. In the first, the resolver started for sleep must open the sleep-time screen. A sleep is
 * entered by hand there, then looked for among the session's check-ins on the server. In the
 * second, the heart-rate screen runs with a fake fingertip camera. It first asks for its tutorial,
 * then measures and finishes with the heart rate in its result. Setup signs up and installs
 * offline analytics and sync jobs; teardown removes the fake camera.
 */
package com.tellalio.android.argus.check_ins.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;


import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.CheckIns;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.CheckInsRequest;
import com.tellalio.android.argus.check_ins.sync.SyncJobs;
import com.tellalio.android.argus.heartrateinfo.InstantHeartRateInfoActivity;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostJobScheduler;
import com.tellalio.android.host.HostRunner;
import com.tellalio.android.host.OfflineAnalytics;
import com.tellalio.android.instantheartrate.FingertipCamera;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sleep is logged by hand on the sleep screen and reaches the server; the heart-rate screen measures and
 * returns the BPM to a screen that asked for it.
 */
@RunWith(HostRunner.class)
@Config(shadows = HostJobScheduler.class)
public class ResolverActivitiesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Session session;

    @Before
    public void signIn() throws Exception {
        session = Host.signUp("resolver");
        OfflineAnalytics.install();
        SyncJobs.install();
    }

    @After
    public void restoreCamera() {
        // Runs after each test, including the sleep test, which installs no camera.
        FingertipCamera.uninstall();
    }

    @Test
    public void sleepLoggedByHandReachesTheServerWithItsEnd() throws Exception {
        // The resolver picks the screen for the type, so the test checks which activity it
        // actually started.
        UserActivityResolverActivity.start(app, ActivityDefinitionsProvider.getInstance().getActivityForType("sleepreport", null), null, "LOG");
        Intent intent = Host.awaitStartedActivity(5000);
        assertEquals(SleepTimeResolverActivity.class.getName(), intent.getComponent().getClassName());
        SleepTimeResolverActivity sleep = Robolectric.buildActivity(SleepTimeResolverActivity.class, intent).setup().get();

        // Switches to manual entry; idling lets the manual page appear before its views are
        // searched.
        sleep.findViewById(R.id.fragment_sleeptime_manual).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The went-to-bed button is found by its text "--"; find compares the whole text.
        Button wentToBed = find(sleep.findViewById(R.id.view_pager_motion_processor_launcher), Button.class, "--");
        wentToBed.performClick();
        // Accepts the latest dialog twice without changing it, idling before each click so the
        // dialog is showing.
        clickPositive();
        clickPositive();
        // The first EditText under the pager gets 450. The assertions below treat it as minutes:
        // 27000 = 450 × 60 seconds, and the end comes 27,000,000 ms after the start.
        find(sleep.findViewById(R.id.view_pager_motion_processor_launcher), EditText.class, null).setText("450");
        // The log button is the one labelled with the launcher's log title; clicking it finishes
        // the screen.
        find(sleep.findViewById(R.id.view_pager_motion_processor_launcher), Button.class, sleep.getString(R.string.activity_launcher_log_title)).performClick();
        assertTrue(sleep.isFinishing());

        // The check-in reaches the server through sync in the background, so the session's
        // check-ins are polled until a sleepreport appears.
        ICheckIn logged = Host.await(() -> {
            CheckIns onServer = API.getInstance().callRequest(new CheckInsRequest.Builder().setSession(session).build());
            for (ICheckIn c : onServer.getCheckIns()) if ("sleepreport".equals(c.getType())) return c;
            return null;
        });
        // Duration is in seconds and end minus start in milliseconds: 450 × 60 = 27000, and 27000
        // × 1000 = 27,000,000.
        assertEquals(27000.0, logged.getDuration(), 1e-9);
        assertEquals(logged.getStart() + 27_000_000L, (long) logged.getEnd());
    }

    @Test
    public void theMeasuredHeartRateIsReturnedToTheScreenThatAskedForIt() throws Exception {
        // Installs the fake camera that the measurement reads; restoreCamera removes it after the
        // test.
        FingertipCamera.install(72, 2, 20);
        // Granted up front so the screen can open the camera without asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // As the workout screen asks for a heart rate.
        Intent intent = new Intent(app, HeartRateResolverActivity.class)
                .putExtra(HeartRateResolverActivity.EXTRA_ACTIVITY_DEFINITION_KEY,
                        (Parcelable) ActivityDefinitionsProvider.getInstance().getActivityForType("heartrate", null))
                .putExtra(HeartRateResolverActivity.EXTRA_SHOW_DETAILS, false)
                .putExtra(HeartRateResolverActivity.EXTRA_STARTED_FOR_RESULT, true);
        ActivityController<HeartRateResolverActivity> controller = Robolectric.buildActivity(HeartRateResolverActivity.class, intent).setup();
        HeartRateResolverActivity resolver = controller.get();
        // On launch, the screen starts its tutorial for a result before it measures.
        ShadowActivity.IntentForResult tutorial = shadowOf(resolver).getNextStartedActivityForResult();
        assertEquals(InstantHeartRateInfoActivity.class.getName(), tutorial.intent.getComponent().getClassName());
        // Pause, then the result, then resume: the order in which Android hands a result to an
        // activity that was covered by another one.
        controller.pause();
        shadowOf(resolver).receiveResult(tutorial.intent, Activity.RESULT_OK, null);
        controller.resume();

        // Measuring takes real time, so the looper is idled in 20 ms steps for up to 30 seconds
        // until the screen finishes itself.
        long end = System.currentTimeMillis() + 30_000;
        while (!resolver.isFinishing()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no measurement", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // The screen must finish with result code 1002, and the BPM it returns may differ from the
        // faked 72 by up to 3.
        assertEquals(1002, shadowOf(resolver).getResultCode());
        assertEquals(72, shadowOf(resolver).getResultIntent().getIntExtra(HeartRateResolverActivity.HEART_RATE_MEASUREMENT, 0), 3);
    }

    private static void clickPositive() {
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The first view of the type (with the text, if given) under the root. */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // When text is given, the match is cast to TextView, so a text search only suits TextView
        // types such as Button and EditText. The search is depth-first and returns null when
        // nothing matches.
        if (type.isInstance(root) && (text == null || text.contentEquals(((android.widget.TextView) root).getText()))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
