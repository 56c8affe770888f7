/*
 * Feeds HeartRateSessionManager synthetic camera frames instead of a camera and checks the session
 * events it reports. measure installs a factory that returns the given frame source, starts the
 * session, idles the main looper and returns the events collected so far. fingertip pushes every
 * frame inside start, with timestamps spaced by FPS. The factory is static, so restoreCamera puts
 * the Camera2 one back after each test.
 */
package com.tellalio.android.heartrate2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HeartRateSessionManagerTest {
    /**
     * Frame rate of the synthetic feed: frame i is stamped i / 30 s, so 20 s gives 600 frames.
     */
    private static final double FPS = 30;

    /** A fingertip over the lit lens: red brightness pulsing at {@code bpm}, after {@code darkSeconds} of no finger. */
    private static CameraFrameSource fingertip(double bpm, double darkSeconds, double seconds) {
        return new CameraFrameSource() {
            @Override
            public void start(Listener listener, kotlin.jvm.functions.Function1<? super Throwable, kotlin.Unit> onError) {
                // Timestamps are in nanoseconds: for example, frame 45 is at 1.5 s, or 1 500 000
                // 000 ns.
                for (int i = 0; i < seconds * FPS; i++) {
                    double t = i / FPS;
                    long nanos = (long) (t * 1e9);
                    // Before darkSeconds, every frame reports the same flat values, with no pulse
                    // in them.
                    if (t < darkSeconds) {
                        listener.onFrame(nanos, 40, 40);
                    } else {
                        // The pulse is the positive half of a sine at bpm / 60 Hz, cubed to
                        // sharpen each beat. At 72 bpm that is 1.2 Hz, one peak every 0.833 s, and
                        // the first value dips by at most 6 from 200.
                        double pulse = Math.pow(Math.max(0, Math.sin(2 * Math.PI * bpm / 60 * t)), 3);
                        listener.onFrame(nanos, 200 - 6 * pulse, 60);
                    }
                }
            }

            @Override
            public void stop() {
            }
        };
    }

    @After
    public void restoreCamera() {
        CameraFrameSource.Companion.setFactory((c, config, surface) -> new Camera2FrameSource(c, config.getCameraId(), surface));
    }

    private List<SessionEvent> measure(CameraFrameSource source, double autostopSeconds) {
        CameraFrameSource.Companion.setFactory((c, config, surface) -> source);
        HeartRateSessionManager manager = new HeartRateSessionManager(new HeartRateSessionConfig("0"),
                RuntimeEnvironment.getApplication(), new SurfaceView(RuntimeEnvironment.getApplication()));
        // The settings carry the auto-stop time in seconds.
        manager.setSettings(new HeartRateSessionSettings(autostopSeconds));
        List<SessionEvent> events = new ArrayList<>();
        manager.setOnSessionEvent(e -> {
            events.add(e);
            return kotlin.Unit.INSTANCE;
        });
        manager.startSession();
        // Idling runs whatever the manager posted to the main looper, so events emitted there are
        // in the list before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    @Test
    public void aFingertipPulseIsMeasuredUntilAutoStop() {
        // 20 s of frames, the first 2 of them dark, with auto-stop at 15 s. The last event must be
        // end, with a rate within 3 of 72 and a duration of at least 15 s.
        List<SessionEvent> events = measure(fingertip(72, 2, 20), 15);
        assertEquals(SessionEventEnum.startRequested.getRawValue(), events.get(0).getEvent());
        assertEquals(SessionEventEnum.start.getRawValue(), events.get(1).getEvent());
        SessionEvent last = events.get(events.size() - 1);
        assertEquals(SessionEventEnum.end.getRawValue(), last.getEvent());
        assertEquals(72, last.getState().getHeartrate(), 3);
        assertTrue(last.getState().getDuration() >= 15);
    }

    @Test
    public void noFingerMeansNoReading() {
        // Darkness lasts 30 s, longer than the 20 s feed, so no frame carries a pulse and only the
        // start request is reported, with no start or end.
        List<SessionEvent> events = measure(fingertip(72, 30, 20), 15);
        assertEquals(1, events.size());
        assertEquals(SessionEventEnum.startRequested.getRawValue(), events.get(0).getEvent());
    }
}
