/*
 * Turns camera frames into one mean colour per frame for a heart-rate session. The interface's
 * factory builds a source from a context, the session config and an optional preview surface, and
 * by default opens the config's camera through camera2. start opens the camera asynchronously on
 * its own handler thread, and each frame's timestamp and red and green averages reach the listener
 * on that thread. stop closes the device, reader and thread, and it shares a lock with the open
 * callback. If stop runs while the camera is still opening, the callback closes the late camera
 * and quits the old thread.
 */
package com.tellalio.android.heartrate2020

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface

/**
 * Where a session's frames come from: each frame is reduced to its mean red and green brightness (0..255).
 * [factory] makes the platform camera source; a host without a camera may hand in another.
 */
interface CameraFrameSource {
    fun interface Listener {
        fun onFrame(timestampNanos: Long, red: Double, green: Double)
    }

    fun start(listener: Listener, onError: (Throwable) -> Unit)

    fun stop()

    /**
     * A mutable static, so the source that every later session gets can be swapped at runtime by
     * assigning a new function.
     */
    companion object {
        @JvmStatic
        var factory: (Context, HeartRateSessionConfig, Surface?) -> CameraFrameSource =
            { context, config, preview -> Camera2FrameSource(context, config.cameraId, preview) }
    }
}

/** The platform camera with its torch on: a small YUV stream, averaged over the centre of each frame. */
class Camera2FrameSource(
    private val context: Context,
    private val cameraId: String,
    private val preview: Surface?
) : CameraFrameSource {
    private var thread: HandlerThread? = null
    private var device: CameraDevice? = null
    private var reader: ImageReader? = null
    /**
     * True from openCamera until its first callback runs stale(). While it is true, stop leaves
     * the thread alone, because the open callback runs on that thread and must still arrive to
     * close a camera that opened late.
     */
    private var pending = false

    @SuppressLint("MissingPermission")
    override fun start(listener: CameraFrameSource.Listener, onError: (Throwable) -> Unit) {
        val thread = HandlerThread("heart-rate-camera").also { it.start(); this.thread = it }
        val handler = Handler(thread.looper)
        // The format is 176x144 YUV with at most 3 images held. acquireLatestImage below drops
        // older frames when processing lags.
        val reader = ImageReader.newInstance(176, 144, ImageFormat.YUV_420_888, 3).also { this.reader = it }
        reader.setOnImageAvailableListener({ r ->
            val image = r.acquireLatestImage() ?: return@setOnImageAvailableListener
            try {
                val w = image.width; val h = image.height
                val y = image.planes[0]; val u = image.planes[1]; val v = image.planes[2]
                var sumY = 0.0; var sumU = 0.0; var sumV = 0.0; var n = 0
                // Samples the centre half of the frame in each direction, on every second row and
                // column. At 176x144 that gives rows 36..106 and columns 44..130, which is 36 × 44
                // = 1584 samples, so n is not zero.
                for (row in h / 4 until h * 3 / 4 step 2) for (col in w / 4 until w * 3 / 4 step 2) {
                    sumY += y.buffer.get(row * y.rowStride + col * y.pixelStride).toInt() and 0xff
                    // In YUV_420_888 the chroma planes are subsampled 2×2, hence row/2 and col/2.
                    // The row and pixel strides cover both planar and interleaved layouts.
                    val c = (row / 2) * u.rowStride + (col / 2) * u.pixelStride
                    sumU += (u.buffer.get(c).toInt() and 0xff) - 128
                    sumV += (v.buffer.get((row / 2) * v.rowStride + (col / 2) * v.pixelStride).toInt() and 0xff) - 128
                    n++
                }
                val my = sumY / n; val mu = sumU / n; val mv = sumV / n
                // Converts the mean Y, U and V to red and green with the usual full-range
                // YUV-to-RGB coefficients. Averaging first gives the same result as converting
                // each pixel, because the conversion is linear. The results are not clamped to
                // 0..255.
                listener.onFrame(image.timestamp, my + 1.402 * mv, my - 0.344 * mu - 0.714 * mv)
            } finally {
                // Closing returns the buffer to the reader; with only 3 images allowed, unclosed
                // images would stall the stream.
                image.close()
            }
        }, handler)
        try {
            val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            // Set before openCamera is called, so a stop that comes during opening keeps the
            // thread for the callback.
            pending = true
            manager.openCamera(cameraId, object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    synchronized(this@Camera2FrameSource) {
                        // True when stop or a newer start has replaced the thread. The camera is
                        // then closed here instead of being used.
                        if (stale(thread)) { camera.close(); return }
                        device = camera
                    }
                    val targets = listOfNotNull(preview, reader.surface)
                    camera.createCaptureSession(targets, object : CameraCaptureSession.StateCallback() {
                        override fun onConfigured(session: CameraCaptureSession) {
                            val request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                            targets.forEach { request.addTarget(it) }
                            // The torch lights the fingertip pressed over the lens.
                            request.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH)
                            session.setRepeatingRequest(request.build(), null, handler)
                        }

                        override fun onConfigureFailed(session: CameraCaptureSession) {
                            onError(IllegalStateException("camera session not configured"))
                        }
                    }, handler)
                }

                override fun onDisconnected(camera: CameraDevice) {
                    camera.close()
                    // An error is reported only if this start is still the current one. stale()
                    // also clears pending or quits a replaced thread.
                    if (!stale(thread)) onError(IllegalStateException("camera disconnected"))
                }

                override fun onError(camera: CameraDevice, error: Int) {
                    camera.close()
                    if (!stale(thread)) onError(IllegalStateException("camera error $error"))
                }
            }, handler)
        } catch (e: Exception) {
            // openCamera failed synchronously, so no callback will come; clearing pending lets
            // stop quit the thread.
            pending = false
            onError(e)
        }
    }

    /**
     * Compares under the same lock that stop uses. A replaced thread is quit here; otherwise the
     * open has settled and stop may quit the thread itself.
     */
    private fun stale(thread: HandlerThread): Boolean = synchronized(this) {
        (this.thread !== thread).also { if (it) thread.quitSafely() else pending = false }
    }

    override fun stop() {
        synchronized(this) {
            device?.close(); device = null
            reader?.close(); reader = null
            // While an open is pending, quitting the thread is left to stale() in the callback.
            if (!pending) thread?.quitSafely(); thread = null
        }
    }
}
