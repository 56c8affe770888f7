/*
 * Before each test, signUpWithACamera signs up a user, keeps analytics offline and grants the
 * camera permission. It also creates the check-ins sync service by hand and registers its binder,
 * so the app's bindService reaches it. Each test installs FingertipCamera's frames, opens
 * MeasurementActivity and reads the fragment's views and view model. After each test, the normal
 * camera source factory is restored and the service is destroyed.
 */
package com.tellalio.android.instantheartrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.check_ins.CheckinDetailActivity;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.heartrate_setup.MeasurementActivity;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;
import com.tellalio.android.host.OfflineAnalytics;
import com.tellalio.android.instantheartrate.view.MainViewGroupNew;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * A fingertip over the back camera is measured for 15 s (bpm, waveform, progress); the reading becomes a
 * heart-rate check-in on the server and its detail screen opens; with no pulse the finger-not-detected sheet shows.
 */
@RunWith(HostRunner.class)
public class CameraHeartRateMeasurementTest {
    private Session session;
    private ServiceController<CheckInsSyncService> syncService;

    @Before
    public void signInWithACamera() throws Exception {
        session = Host.signUp("ihr");
        OfflineAnalytics.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The system's part of binding the check-ins sync service.
        syncService = Robolectric.buildService(CheckInsSyncService.class).create();
        // The binder comes from the service created just above, so app code that binds sees the
        // same service instance that restoreCamera later destroys.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CheckInsSyncService.class),
                syncService.get().onBind(new Intent(app, CheckInsSyncService.class)));
    }

    @After
    public void restoreCamera() {
        // The frame-source factory is static, so without this the next test in the same process
        // would still get simulated fingertip frames.
        FingertipCamera.uninstall();
        syncService.destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void aFingertipPulseBecomesAHeartRateCheckInAndOpensItsDetails() throws Exception {
        // 72 bpm, dark for the first 2 s, then pulsing until 20 s. That is 600 frames at 30 fps,
        // with the finger never lifted.
        FingertipCamera.install(72, 2, 20);
        MeasurementActivity activity = Robolectric.buildActivity(MeasurementActivity.class).setup().get();
        InstantHeartRateFragment fragment = (InstantHeartRateFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_with_fragment_container);

        // A 30 s real-time limit; a null result means the app never started the detail screen.
        Intent next = Host.awaitStartedActivity(30_000);
        assertNotNull("no screen followed the measurement", next);
        assertEquals(CheckinDetailActivity.class.getName(), next.getComponent().getClassName());

        MainViewGroupNew monitor = fragment.requireView().findViewById(R.id.mainViewGroupNew);
        int bpm = Integer.parseInt(monitor.monitor.lcd.lcd.getText().toString());
        // A delta of 3 accepts a displayed reading from 69 to 75.
        assertEquals(72, bpm, 3);
        // the white reading sits on the monitor's face, which is not white
        View face = monitor.monitor.monitorBg;
        Bitmap drawn = Bitmap.createBitmap(face.getWidth(), face.getHeight(), Bitmap.Config.ARGB_8888);
        face.draw(new Canvas(drawn));
        // The centre pixel of the face must be opaque with a luminance under 0.5, so white text on
        // it has contrast.
        int ground = drawn.getPixel(face.getWidth() / 2, face.getHeight() / 2);
        assertTrue(Color.alpha(ground) == 255 && ColorUtils.calculateLuminance(ground) < 0.5);
        // "Learn how to measure" shows whole, below the info icon's row, not over it
        View learnButton = monitor.findViewById(R.id.learnMeasurement);
        Rect learn = new Rect(), info = new Rect();
        // The visible rectangle is as tall as the button only when no part of it is clipped.
        assertTrue(learnButton.getGlobalVisibleRect(learn) && learn.height() == learnButton.getHeight());
        assertTrue(monitor.findViewById(R.id.img_info).getGlobalVisibleRect(info));
        assertFalse(Rect.intersects(learn, info));
        InstantHeartRateViewModel viewModel = new ViewModelProvider(fragment).get(InstantHeartRateViewModel.class);
        // Progress at 100 and a non-empty graph show the measurement ran to its end, not just that
        // a screen was opened.
        assertEquals(100, (int) viewModel.getScanningProgressLiveData().getValue());
        assertTrue(viewModel.getGraphLiveData().getValue().length > 0);

        List<String> checkIns = StandInServerRecords.checkInsOf(session.getUserId());
        // Only heart-rate check-ins are kept. Exactly one means the reading was uploaded once, and
        // the assertion message prints what was stored.
        checkIns.removeIf(json -> !json.contains("\"heartrate\""));
        assertEquals(checkIns.toString(), 1, checkIns.size());
    }

    @Test
    public void withNoPulseOnTheLensTheFingerNotDetectedSheetShows() {
        // darkSeconds equals the length of the run, so every one of the 600 frames is dark and no
        // pulse is ever seen.
        FingertipCamera.install(72, 20, 20);
        // frames come only as the clock is advanced: the sheet's finger animation loops while it shows
        ShadowChoreographer.setPaused(true);
        MeasurementActivity activity = Robolectric.buildActivity(MeasurementActivity.class).setup().get();
        InstantHeartRateFragment fragment = (InstantHeartRateFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_with_fragment_container);

        // the status label blinks for 10.8 s before the sheet is asked for; the clock moves on a second at a time
        DialogFragment sheet = null;
        // At most 15 simulated seconds. The loop stops at the first step that finds the sheet,
        // which should be the eleventh, since the sheet is asked for after 10.8 s.
        for (int second = 0; second < 15 && sheet == null; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            sheet = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("FINGER_NOT_DETECTED");
        }
        // The sheet must exist and its dialog must actually be on screen, not only added to the
        // fragment manager.
        assertTrue(sheet != null && sheet.getDialog().isShowing());
        MainViewGroupNew monitor = fragment.requireView().findViewById(R.id.mainViewGroupNew);
        assertEquals(activity.getString(R.string.no_finger), monitor.monitor.statusLabel.getText().toString());
    }
}
