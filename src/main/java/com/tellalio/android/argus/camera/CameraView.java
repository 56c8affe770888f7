/*
 * Camera preview widget built on the platform Camera API, drawing into a SurfaceView that it adds
 * to itself. Opening the camera and readiness of the surface can happen in either order. start
 * opens the camera and starts the preview only if the surface already exists; otherwise
 * surfaceCreated starts it. surfaceDestroyed stops the preview but keeps the camera open. A taken
 * picture is written on a background thread and reported back on the main thread through the
 * Callback, whose methods all do nothing in the default instance used until one is set.
 */
package com.tellalio.android.argus.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.tellalio.android.argus.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The camera preview of the food photo screens, over the platform camera (the back camera when
 * there is one). {@link #start()} opens it, {@link #takePicture()} saves a JPEG in the cache folder
 * and hands the file to the {@link Callback}, {@link #stop()} releases it.
 */
@SuppressWarnings("deprecation")
public class CameraView extends FrameLayout implements SurfaceHolder.Callback {
    private static final String LOG_TAG = CameraView.class.getSimpleName();

    /**
     * Values of the flash setting. applyFlash maps each one to the platform flash mode, and any
     * other value is treated as off.
     */
    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;
    public static final int FLASH_TORCH = 2;
    public static final int FLASH_AUTO = 3;

    /**
     * Codes passed to onCameraError: the camera could not be opened, the preview failed, or a
     * picture could not be taken or saved.
     */
    public static final int ERROR_OPEN = 1;
    public static final int ERROR_PREVIEW = 2;
    public static final int ERROR_PICTURE = 3;

    /** Told what the camera does; every method may be left as it is. */
    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, File file) {
        }

        public void onCameraError(CameraView cameraView, int error) {
        }
    }

    private final SurfaceView surfaceView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This is never null, so callbacks are called without checks; setCallback(null) puts back an
     * empty instance.
     */
    private Callback callback = new Callback() {
    };
    private Camera camera;
    private boolean surfaceReady;
    private int flash = FLASH_OFF;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback != null ? callback : new Callback() {
        };
    }

    public boolean isCameraOpened() {
        return camera != null;
    }

    public void start() {
        // Calling start while the camera is already open does nothing, so it can be called more
        // than once.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open(findBackCamera());
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "Could not open the camera", e);
            camera = null;
        }
        if (camera == null) {
            callback.onCameraError(this, ERROR_OPEN);
            return;
        }
        applyFlash();
        // Before the surface exists there is nothing to draw on; in that case surfaceCreated
        // starts the preview later.
        if (surfaceReady) {
            startPreview(surfaceView.getHolder());
        }
        // onCameraOpened is still called when starting the preview failed, right after the
        // ERROR_PREVIEW report.
        callback.onCameraOpened(this);
    }

    public void stop() {
        if (camera == null) {
            return;
        }
        // A failing stopPreview is only logged, so the camera is still released and the callback
        // still told.
        try {
            camera.stopPreview();
        } catch (RuntimeException e) {
            Log.w(LOG_TAG, "stopPreview failed", e);
        }
        camera.release();
        camera = null;
        callback.onCameraClosed(this);
    }

    /** One of {@link #FLASH_OFF}, {@link #FLASH_ON}, {@link #FLASH_TORCH}, {@link #FLASH_AUTO}. */
    public void setFlash(int flash) {
        // The flash choice is kept even with no open camera, and start applies it once the camera
        // is opened.
        this.flash = flash;
        applyFlash();
    }

    public int getFlash() {
        return flash;
    }

    public void takePicture() {
        if (camera == null) {
            callback.onCameraError(this, ERROR_PICTURE);
            return;
        }
        try {
            // Only the JPEG callback is set; its bytes go to savePicture.
            camera.takePicture(null, null, (data, cam) -> savePicture(data));
        } catch (RuntimeException e) {
            Log.e(LOG_TAG, "takePicture failed", e);
            callback.onCameraError(this, ERROR_PICTURE);
        }
    }

    private void savePicture(byte[] data) {
        // The file is written off the main thread, and results come back through mainHandler, so
        // callbacks run on the main thread.
        new Thread(() -> {
            // The file is named from the millisecond clock and placed in the app's cache folder.
            File file = new File(getContext().getCacheDir(), "food_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A null JPEG buffer produces an empty file rather than an error.
                out.write(data != null ? data : new byte[0]);
                mainHandler.post(() -> {
                    // The preview stops after a picture; it goes on for the next one.
                    if (camera != null) {
                        try {
                            camera.startPreview();
                        } catch (RuntimeException e) {
                            Log.w(LOG_TAG, "restarting the preview failed", e);
                        }
                    }
                    callback.onPictureTaken(this, file);
                });
            } catch (IOException e) {
                Log.e(LOG_TAG, "Could not save the picture", e);
                mainHandler.post(() -> callback.onCameraError(this, ERROR_PICTURE));
            }
        }, "CameraView-save").start();
    }

    private void applyFlash() {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> supported = parameters.getSupportedFlashModes();
            String mode;
            switch (flash) {
                case FLASH_ON:
                    mode = Camera.Parameters.FLASH_MODE_ON;
                    break;
                case FLASH_TORCH:
                    mode = Camera.Parameters.FLASH_MODE_TORCH;
                    break;
                case FLASH_AUTO:
                    mode = Camera.Parameters.FLASH_MODE_AUTO;
                    break;
                default:
                    mode = Camera.Parameters.FLASH_MODE_OFF;
                    break;
            }
            // A mode the device does not list, or a null list, is skipped without an error,
            // leaving the previous flash mode in effect.
            if (supported != null && supported.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            Log.w(LOG_TAG, "Could not set the flash", e);
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(LOG_TAG, "Could not start the preview", e);
            callback.onCameraError(this, ERROR_PREVIEW);
        }
    }

    private static int findBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The first back-facing camera is chosen; if there is none, camera 0 is used, whichever
        // way it faces.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the preview stops here. The camera stays open until stop, and a new surface
        // restarts the preview in surfaceCreated.
        surfaceReady = false;
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.w(LOG_TAG, "stopPreview failed", e);
            }
        }
    }
}
