/*
 * Measures pulse from the camera: it opens the camera behind a SurfaceView preview with the torch
 * on and turns each preview frame into one brightness sample. Each sample is filtered and fed to
 * an HRProcessorRealTime, whose updates return through the HRListener methods and are forwarded to
 * a BeatListener. start records a request and opens the camera only once the preview surface is
 * valid, and the surface callback carries out a pending request when the surface is created.
 * Frames are posted to the main thread and processed only while running is set. stop turns the
 * flashlight off and passes the release of the camera to an io-scheduled task.
 */
package com.tellalio.android.instantheartrate.dsp;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tellalio.android.argus.SchedulersHelper;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.instantheartrate.utils.ISuck;
import com.tellalio.android.instantheartrate.utils.SessionEventLogger;

import io.reactivex.Single;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("NewApi")
public class HeartBeat implements Camera.PreviewCallback, HRListener {

	private static final String LOG_TAG = "HeartBeat";
	/**
	 * Set through setBPMListener and null until then; guarded calls skip notification while it is
	 * null.
	 */
	BeatListener listener = null;
	
	private HRProcessorRealTime hrProcessor = new HRProcessorRealTime();
	private Flashlight flashLight = new Flashlight();
	/**
	 * This is the stride through the luma bytes in analyze. startCamera2 recomputes it as pixel
	 * count / 1000, and 25 matches 176x144 (25344 / 1000).
	 */
	private int skipSamples = 25;
	/**
	 * preinit runs first, so the reflected buffer methods are known before any camera start. The
	 * surface's current validity is read here because the surface may already exist before the
	 * callback is registered.
	 */
	public HeartBeat(SurfaceView surfaceView) {
		preinit();
		mSurfaceView = surfaceView;
		mSurfaceHolder = mSurfaceView.getHolder();
		previewSurfaceValid = mSurfaceHolder.getSurface() != null && mSurfaceHolder.getSurface().isValid();
		mSurfaceHolder.addCallback(getPreviewSurfaceCallback());
		hrProcessor.setHrListener(this);
	}

	public HRProcessorRealTime getHrProcessor() {
		return hrProcessor;
	}
	
	public void setBPMListener(BeatListener l) {
		listener = l;
		
	}
	
	/**
	 * running gates frame processing. startRequest records a start that was asked for while the
	 * surface was not yet valid, so that surfaceCreated can carry it out.
	 */
	boolean running = false;
	boolean startRequest = false;

	private Object cameraSyncMonitor = new Object();

	private boolean previewSurfaceValid = false;

	/**
	 * Main-thread handler for frame processing and listener callbacks; stop removes everything
	 * still queued on it.
	 */
	private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

	/**
	 * Sums the unsigned bytes at every skip-th index of the first two thirds of the frame, which
	 * in an NV21 frame is exactly the luma plane. For example, 176x144 gives 38016 bytes and max_i
	 * 25344; with skip 25 that sums 1014 bytes, at most 1014*255, well within int.
	 */
	public int analyze(byte[] frame, int skip)
	{
		int max_i = frame.length *2/3;
		int red = 0;
		for (int i = 0; i < max_i; i += skip)
		{
			red += (frame[i] & 0xff);
		}
		return red;
	}
	
	private int sampleCounter = 0;
	private int yuvSampleSkip = 10;
	/**
	 * Turns a frame into one negated luma sum and passes it through HrpFilter's DC filter and then
	 * its low-pass filter. Both the filtered and the raw value go to the listener, and the
	 * filtered value goes to the processor with its millisecond timestamp. It always returns 0.
	 */
	public synchronized int addSample(byte[] byteBuffer, long timestamp) 
	{
		int red = analyze(byteBuffer, skipSamples);
		red = -red;
		if (sampleCounter == yuvSampleSkip) {
			sampleCounter = 0;
		} else {
			sampleCounter++;
		}
		int filtered = (int)HrpFilter.hrp_filter(HrpFilter._lpFilter, HrpFilter.hrp_filter(HrpFilter._dcFilter, red));
		if (listener != null) listener.onSample(timestamp, timestamp, filtered, red);
		hrProcessor.addSample(timestamp, filtered);
		return 0;
	}
	
	private SurfaceView mSurfaceView;
	SurfaceHolder.Callback getPreviewSurfaceCallback() {
		return new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// see if we have to start
				previewSurfaceValid = true;
				try {
					// Carries out a start that was requested while the surface was unavailable;
					// the flag is cleared afterwards whether or not a start ran.
					if (startRequest) {
						start();
					}
					startRequest = false;
				} catch (Exception e) {
					Log.e(LOG_TAG, "Could not create surface!", e);
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				try {
					// Cleared first so that a later startCamera returns early instead of opening
					// the camera on a destroyed surface.
					HeartBeat.this.previewSurfaceValid = false;
					// make sure camera is off and the preview surface is
					// destroyed.
					if (cameraOpen.get()) {

						stopCamera();
					}
				} catch (Exception ex) {
					Log.e(LOG_TAG, "Could not destroy surface!", ex);
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width,
					int height) {
			}

		};
	}

	public abstract class StartCameraCallback {
		public abstract void onSuccess();

		public abstract void onError();
	}

	/**
	 * Returns true on every path, including when the surface is invalid and no callback runs; the
	 * outcome reaches the caller only through cameraCallback.
	 */
	synchronized boolean startCamera(StartCameraCallback cameraCallback) {
		if (!previewSurfaceValid) {
			Log.w("Preview surface invalid");
			// couldn't start due to invalid preview surface.
			return true;
		}
		if (camera != null) {
			if (cameraOpen.get()) {
				// no need to restart camera.
				return true;
			}
			// a background release is still pending; finish it here before reopening.
			try {
				// Camera.open throws while this process still holds the camera, so the old
				// instance is stopped and released here. The background task then finds a
				// different camera and skips its own release.
				camera.setOneShotPreviewCallback(null);
				camera.stopPreview();
			} catch (Exception ex) {
				Log.e(LOG_TAG, "Error while stopping camera before restart!", ex);
			}
			safeReleaseCamera();
		}

		boolean success = startCamera2();
		if (success) {
			cameraCallback.onSuccess();
		} else {
			cameraCallback.onError();
		}
		return true;
	}

	/**
	 * Older start path with a fixed 176x144 preview. Whenever the camera rejects a parameter set,
	 * a fresh getParameters replaces it, so the later steps start from values the camera accepted.
	 */
	boolean startCameraDeprecated() {
		if (!previewSurfaceValid)
			return false;
		if (camera != null) {
			return true;
		}
		try {
			this.camera = getDefault();

			Camera.Parameters parameters = camera.getParameters();
			try {
				camera.setPreviewDisplay(mSurfaceHolder);
			} catch (IOException ioex) {
				Log.e(LOG_TAG, "Error in StartCameraDeprecated!", ioex);
			}
			parameters.setPreviewSize(176, 144);
			camera.setParameters(parameters);

			// try to set this to torch mode, to make sure we snag that
			// freshly blooded iron.
			try {
				if (useCameraLed) {
					parameters.set("flash-mode", "torch");
					camera.setParameters(parameters);
				}
			} catch (Exception ex) {
				Log.e(LOG_TAG,
						"Exception while setting parameters in startCameraDeprecated",
						ex);
				parameters = camera.getParameters();
			
			}
			// try to set infinite focus mode and neutral exposure.
			try {
				parameters.set("focus-mode", "infinity");
				parameters.setExposureCompensation(0);
				camera.setParameters(parameters);
			} catch (Exception ex) {
				Log.e(LOG_TAG, 
						"Exception while setting exposure compensation in startCameraDeprecated", 
						ex);
				parameters = camera.getParameters();
				
			}
			if (ISuck.get().inGeneral())
				parameters.setPreviewFrameRate(20);
			camera.setParameters(parameters);
			setPreviewCallback();
			allocatePreviewBuffers();
			camera.startPreview();
			camera.setErrorCallback(new Camera.ErrorCallback() {
				@Override
				public void onError(int error, Camera camera) {
					Log.e(LOG_TAG, "Camera error",
							new RuntimeException(
									String.format("Error code: %d", error)));
				}
			});
			this.cameraOpen.set(true);
		} catch (Exception ex) {
			Log.e(LOG_TAG, "General exception in startCameraDeprecated", ex);
			try {
				safeReleaseCamera();
			} catch (Exception exInnter) {
				Log.e(LOG_TAG, "Another exception while releasing a Camera instance in exception handler", ex);
			}
			this.listener.onCameraError(ex, null);
			return false;
		}
		this.running = true;
		return true;
	}



	/**
	 * Releases the camera and clears it under cameraSyncMonitor, so a repeated call finds null and
	 * does nothing.
	 */
	private void safeReleaseCamera() 
	{
		synchronized (cameraSyncMonitor) {
			if (camera != null)
			{
				this.camera.release();
				this.camera = null;
			}
		}
	}

	/**
	 * Opens and configures the camera one step at a time (size, torch, focus, exposure, frame
	 * rate). Each step logs its own failure and carries on. Any other failure releases the camera
	 * and returns false with cameraOpen still false.
	 */
	boolean startCamera2() {

		try {

			camera = getDefault();

			// Back-facing
			Camera.Parameters parameters = camera.getParameters();
			try {
				camera.setPreviewDisplay(mSurfaceHolder);
			} catch (IOException ex) {
				Log.e(LOG_TAG, "Error while setting preview display in startCamera2", ex);
			}
 
			// Takes 176x144 if it is listed. Otherwise it keeps the first listed size and replaces
			// it with any later size that is smaller in both width and height. For example,
			// 640x480, 320x240, 352x288 yields 320x240, and skipSamples becomes 76800 / 1000 = 76.
			int width = 0;
			int height = 0;
			if (parameters.getSupportedPreviewSizes() != null) {
				for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
					if (s.width == 176 && s.height == 144) {
						// prefer this one
						width = s.width;
						height = s.height;
						break;
					} else {
						if (width == 0 || height == 0) {
							width = s.width;
							height = s.height;
						} else {
							if (s.width < width && s.height < height) {
								// prefer the smallest supported preview
								width = s.width;
								height = s.height;
							}
						}
					}
				}
			}
			
			int sampleCount = width * height;
			skipSamples = sampleCount/1000;
			
			// General devices keep their default preview size.
			
			if (!ISuck.get().inGeneral()) {
				if (ISuck.get().needDefaultPreviewSize()) {
					parameters.setPreviewSize(176, 144);
				} else {
					parameters.setPreviewSize(width, height);
				}
				
			}
			camera.setParameters(parameters);
	
			
			try {
				if (useCameraLed) {
					parameters.set("flash-mode", "torch");
					camera.setParameters(parameters);
				}
			} catch (Exception ex) {
				Log.e(LOG_TAG, "Exception while setting parameters on camera (if useCameraLed) in startCamera2", ex);
				
				parameters = camera.getParameters();

			}
				// try to set infinite focus mode.
			try 
			{
				if (parameters.getSupportedFocusModes().contains("infinity"))
				{
					parameters.set("focus-mode", "infinity");
				}

				try {
					// setExposureCompensation is reached by reflection; a failed lookup or call is
					// logged, and the focus setting is still applied below.
					java.lang.reflect.Method setExposureCompensationMethod = Camera.Parameters.class.getMethod("setExposureCompensation", int.class);
					if (setExposureCompensationMethod != null) {
						setExposureCompensationMethod.invoke(parameters, 0);
					}
				  }
				catch (Exception ex)
				  {
					Log.e(LOG_TAG, "Exception in startCamera2 while attempting to set infinite focus on exposure by reflection", ex);
				  }
				camera.setParameters(parameters);
					
			} catch (Exception ex) {
				Log.e(LOG_TAG, "General exception in startCameraDeprecated while trying to set infinite focus mode as camera parameters", ex);
				
				parameters = camera.getParameters();
			}
			if (ISuck.get().inGeneral()) {	
				// cap General devices at 20 fps
				try {
					parameters.setPreviewFrameRate(20);
				} catch (Exception ex) {
					Log.e(LOG_TAG, "General exception in startCameraDeprecated while trying to set infinite focus mode as camera parameters", ex);
				}
			} else {
				if (Build.VERSION.SDK_INT >= 9) {
					// shoot for max framerate
					List<int[]> fpsRange = parameters.getSupportedPreviewFpsRange();
					if (fpsRange != null && fpsRange.size() != 0) {
						// Uses the last entry of the supported list.
						int[] maximum = fpsRange.get(fpsRange.size() - 1);
						try {
							parameters.setPreviewFpsRange(maximum[0], maximum[1]);
						} catch (Exception ex) {
							Log.e(LOG_TAG, "Error trying to set preview fsp range in startCamera2", ex);
						}
					} 

				}

			}
			try {
				// getFramerate reports this value. If reading it fails, it falls back to 20 when
				// ISuck.get().inGeneral() holds and to 30 otherwise.
				frameRate = parameters.getPreviewFrameRate();
			} catch (Exception ex) {
				Log.e(LOG_TAG, "Error getting preview frame rate in startCamera2", ex);
				frameRate = ISuck.get().inGeneral() ? 20 : 30;  
			}
		
			camera.setParameters(parameters);
			// The callback and its buffers are registered before startPreview, so the first frames
			// have buffers to fill. cameraOpen is set only after preview has started.
			setPreviewCallback();
			allocatePreviewBuffers();
			camera.startPreview();
			camera.setErrorCallback(new Camera.ErrorCallback() {
				@Override
				public void onError(int error, Camera camera) {
					Log.e(LOG_TAG, "Camera error callback (from startCamera2) called with error code " + error);
				}
			});
		 
			cameraOpen.set(true);
		} catch (Exception ex) {
			Log.e(LOG_TAG, "General error in startCamera2", ex);
			try {
				safeReleaseCamera();
			} catch (Exception exInner) {
				Log.e(LOG_TAG, "Error trying to release the camera in startCamera2", exInner);
			}
			return false;
		}

		running = true;
		return true;
	}

	/**
	 * Sets one string parameter and applies it. If the camera rejects it, the method returns the
	 * camera's current parameters instead, so the caller continues from values the camera
	 * accepted.
	 */
	private Camera.Parameters setCameraParametersSafe(
			Camera.Parameters parameters, String key, String value) {
		try {
			parameters.set(key, value);
			camera.setParameters(parameters);
		} catch (Exception ex) {
			Log.w(LOG_TAG, String.format("Error on setCameraParametersSafe while trying to set %s to %s", key, value), ex);
			parameters = camera.getParameters();
		}
		return parameters;
	}

	/**
	 * Camera.open() with no argument opens the first back-facing camera, or returns null if there
	 * is none. The event is logged before each open.
	 */
	private android.hardware.Camera getDefault() {
		SessionEventLogger.get().event("Camera.open()");
		return Camera.open();
	}

	/**
	 * Set only after a successful start and cleared by stopCamera before the release is scheduled.
	 * It is atomic because the background release task reads it.
	 */
	private AtomicBoolean cameraOpen = new AtomicBoolean(false);
	private int frameRate = 30;

	public boolean isOptimizerEnabled() {
		return false;
	}

	private SurfaceHolder mSurfaceHolder;
	/**
	 * Looks up the buffer-based preview methods by reflection. A missing method leaves its field
	 * null; then setPreviewCallback falls back to the plain callback, and allocatePreviewBuffers
	 * and returnBuffer add no buffers.
	 */
	private void preinit() {
		try {

			setPreviewCallbackWithBuffer = Camera.class.getMethod(
					"setPreviewCallbackWithBuffer",
					new Class[] { Camera.PreviewCallback.class });

			addCallbackBuffer = Camera.class.getMethod("addCallbackBuffer",
					new Class[] { byte[].class });

		} catch (SecurityException e) {
		    Log.e(LOG_TAG, "Security exception in preinit", e);
		} catch (NoSuchMethodException e) {
			Log.e(LOG_TAG, "NoSuchMethod exception in preinit", e);
		}
	}
	
	Method setPreviewCallbackWithBuffer = null;
	Method addCallbackBuffer = null;
	boolean oldCameraApi = false;
	Camera camera = null;
	boolean useCameraLed = true;

	/**
	 * Queues one-frame buffers, capped at about 4,000,000 bytes in total and at 16 buffers, but
	 * never fewer than one. For example, 176x144 gives 38016 bytes and min(105, 16) = 16 buffers,
	 * while 1920x1080 gives 3110400 bytes and one buffer.
	 */
	void allocatePreviewBuffers() 
	{
		if (addCallbackBuffer == null || oldCameraApi) {
			return;
		}
		// allocate bufs
		
		Camera.Size parameters = this.camera.getParameters().getPreviewSize();
		// NV21 frames use 12 bits per pixel
		int bufSize = parameters.height * parameters.width * 12 / 8;

		int numBufs = 16;
		if (bufSize != 0) 
		{
			numBufs = Math.max(Math.min(4000000 / bufSize, 16), 1);
		}
		for (int a = 0; a < numBufs; a++) 
		{
			try 
			{
				addCallbackBuffer.invoke(this.camera,
					new Object[] { new byte[bufSize] });
			} 
			catch (Exception ex) 
			{
				Log.e(LOG_TAG, "Error trying to invoke callback buffers in allocatePreviewBuffers", ex);
			}
		}
	}
	
	/**
	 * Hands a processed frame buffer back to the camera so the buffered callback can fill it
	 * again.
	 */
	void returnBuffer(byte[] data) {
		if (addCallbackBuffer == null || oldCameraApi) {
			return;
		}
		try {
			addCallbackBuffer.invoke(this.camera,
					new Object[] { data });
		} catch (Exception ex) {
			Log.w(LOG_TAG, "Error trying to return buffer", ex);
		}
	}

	/**
	 * With the buffered callback, frames are delivered only into buffers added through
	 * addCallbackBuffer. With the plain callback, the camera allocates each frame itself.
	 */
	private void setPreviewCallback() {
		if (setPreviewCallbackWithBuffer != null && !oldCameraApi) {
			try {
				this.setPreviewCallbackWithBuffer.invoke(this.camera, new Object[] { this });  
			} catch (Exception e) {
				Log.e(LOG_TAG, "Could not preview callback!", e);
			}
		} else {
			this.camera.setPreviewCallback(this);
		}
	}

	/**
	 * Synchronous counterpart of start that uses startCameraDeprecated. It returns true on every
	 * path, and the listener hears onHBStart only when the camera opened.
	 */
	public boolean startDeprecated() {
		// deprecated start
		try {
			hrProcessor.reset();
			startRequest = true;

			if (startCameraDeprecated()) {
				setFlash(true);
				this.camera.startPreview();
				this.running = true;
				if (listener != null) {
					this.listener.onHBStart();
				}
			}

		} catch (Exception e) {
			Log.e(LOG_TAG, "Error in startDeprecated!", e);
			if (listener != null) {
				listener.onCameraError(e, null);
			}
		}
		return true;
	}

	/**
	 * Resets the processor and records the request before opening, so a start made before the
	 * surface exists is carried out later by surfaceCreated. Listener notifications are posted to
	 * the main thread.
	 */
	public synchronized boolean start() 
	{
		try {
			hrProcessor.reset();
			startRequest = true;

			startCamera(new StartCameraCallback() {
				@Override
				public void onSuccess() {
					setFlash(true);
					if (camera == null) {
						Log.e(LOG_TAG, "No camera in start.onSuccess");
						return;
					}
					camera.startPreview();
					running = true;

					runOnUiThread(() -> {
						if (listener != null) {
							listener.onHBStart();
						}
					});
				}

				@Override
				public void onError() {
					Log.e(LOG_TAG, "Camera callback's onError called");
					// Reports a new NullPointerException, together with the camera's parameters if
					// a camera object still exists.
					runOnUiThread(() ->
							listener.onCameraError(new NullPointerException(),
									camera != null ? camera.getParameters() : null));
				}
			});

		} catch (Exception e) {
			Log.e(LOG_TAG, "Could not start camera!", e);
			if (listener != null) {
				listener.onCameraError(e, camera != null ? camera.getParameters() : null);
			}
		}
		return true;
	}


	final void runOnUiThread(Runnable runnable) {
		mainThreadHandler.post(runnable);
	}

	/**
	 * Acts only on an open camera. It applies torch flash mode to the camera parameters whatever
	 * the value of on, passes on to Flashlight, and logs failures instead of throwing them.
	 */
	public  void setFlash(boolean on) {
		if (this.camera == null) {
			Log.w(LOG_TAG, "Exiting setFlash due to camera being null");
			return;
		}
		if (!cameraOpen.get()) {
			return;
		}
		try {
			Camera.Parameters parameters = this.camera.getParameters();
			parameters.set("flash-mode", "torch");
			this.camera.setParameters(parameters);
			flashLight.setFlashlightEnabled(on);
		} catch (Exception ex) {
			Log.wtf("Failed setting flashlight to " + on, ex);
		}

	}

	public synchronized void stop() {
		startRequest = false;
		try 
		{
			// setFlash must run before stopCamera, because it does nothing once cameraOpen is
			// cleared.
			setFlash(false);
			running = false;
			stopCamera();
			if (listener != null) listener.onHBStop();
			// Removing queued messages drops frames and onHBStart posts that have not been
			// processed yet.
			mainThreadHandler.removeCallbacksAndMessages(null);
		}
		catch (Exception e) 
		{
			Log.e(LOG_TAG, "Error while stopping the camera!", e);
		}
	}

	/**
	 * Captures the current camera and clears cameraOpen at once, then stops and releases that
	 * camera on the io scheduler under this instance's lock. The task skips its work if the camera
	 * was replaced or reopened in between, which keeps it from releasing a camera that a later
	 * start is using.
	 */
	private synchronized void stopCamera() {
		Log.d(LOG_TAG, "stopCamera");
		// if the camera is open, close it in a background thread.
		running = false;

		if (!cameraOpen.get()) {
			return;
		}
		HeartBeat hb = this;
		final Camera cam = camera;
		cameraOpen.set(false);
		Single.fromCallable(() -> {
			synchronized (hb) {
				try {
					if (hb.camera != null && hb.camera == cam && !hb.cameraOpen.get()) {
						hb.camera.setOneShotPreviewCallback(null);
						hb.camera.stopPreview();
						hb.safeReleaseCamera();
					}
				} catch (Exception ex) {
					Log.e(LOG_TAG, "Error while stopping camera!", ex);
				}
			}
			return 1;
		}).compose(SchedulersHelper.ioSingle())
				.subscribe(v -> { }, e -> e.printStackTrace());


	}

	public int getFramerate() {
		return frameRate;
	}

	@Override
	public void onPreviewFrame(byte[] bytes, Camera camera) {
		onPreviewFrameOld(bytes, camera);
	}


	public void onPreviewFrameOld(final byte[] bytes, Camera camera) {
		// The timestamp is in milliseconds from the monotonic System.nanoTime and is taken when
		// the frame arrives, not when it is processed.
		final long timeStamp = System.nanoTime() / 1000000;
		runOnUiThread( () -> {
			if (HeartBeat.this.running) {
				HeartBeat.this.addSample(bytes, timeStamp);
				HeartBeat.this.returnBuffer(bytes);
			}
		});
	}

	public boolean isRunning() {
		return camera != null && running;
	}

	@Override
	public void onHRUpdate(int hr, int maxSamples, int samplesFound) {
		// Forwards the rate with maxSamples divided by 1000, so 5000 becomes 5.
		if (listener != null) listener.onBeat(hr, maxSamples / 1000);
	}

    @Override
    public void onValidRR(long bpm, int confidence) {
        if (listener != null) listener.onValidRR(bpm, confidence);
    }

    @Override
    public void onValidatedRR(long bpm, int confidence) {
        if (listener != null) listener.onValidatedRR(bpm, confidence);
    }
}
