package com.tellalio.android.instantheartrate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.tellalio.android.heartrate2020.Camera2FrameSource;
import com.tellalio.android.heartrate2020.CameraFrameSource;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/**
 * Tests only: the device's back camera with a fingertip (or nothing) over its lit lens. The frames are fed from
 * their own thread, as a camera delivers them, a little faster than real time.
 */
public final class FingertipCamera {
    private static final double FPS = 30;

    private FingertipCamera() {}

    /** The device has a back camera whose frames show red brightness pulsing at {@code bpm} after {@code darkSeconds}. */
    public static void install(double bpm, double darkSeconds, double seconds) {
        install(bpm, darkSeconds, seconds, seconds);
    }

    /** As {@link #install(double, double, double)}, with the finger lifted off the lens at {@code liftedAtSecond}. */
    public static void install(double bpm, double darkSeconds, double liftedAtSecond, double seconds) {
        Application app = RuntimeEnvironment.getApplication();
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", characteristics);
        CameraFrameSource.Companion.setFactory((context, config, surface) -> source(bpm, darkSeconds, liftedAtSecond, seconds));
    }

    public static void uninstall() {
        CameraFrameSource.Companion.setFactory((c, config, surface) -> new Camera2FrameSource(c, config.getCameraId(), surface));
    }

    private static CameraFrameSource source(double bpm, double darkSeconds, double liftedAtSecond, double seconds) {
        return new CameraFrameSource() {
            private volatile boolean stopped;

            @Override
            public void start(Listener listener, kotlin.jvm.functions.Function1<? super Throwable, kotlin.Unit> onError) {
                Thread thread = new Thread(() -> {
                    for (int i = 0; i < seconds * FPS && !stopped; i++) {
                        double t = i / FPS;
                        if (t < darkSeconds || t >= liftedAtSecond) {
                            listener.onFrame((long) (t * 1e9), 40, 40);
                        } else {
                            double pulse = Math.pow(Math.max(0, Math.sin(2 * Math.PI * bpm / 60 * t)), 3);
                            listener.onFrame((long) (t * 1e9), 200 - 6 * pulse, 60);
                        }
                        try {
                            Thread.sleep(3);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }, "fingertip camera");
                thread.setDaemon(true);
                thread.start();
            }

            @Override
            public void stop() {
                stopped = true;
            }
        };
    }
}
