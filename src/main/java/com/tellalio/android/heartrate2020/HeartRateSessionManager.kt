/*
 * Runs one heart-rate session at a time. startSession builds a frame source through
 * CameraFrameSource.factory, and every frame goes through onFrame under the manager's lock.
 * onFrame detects the finger, feeds SignalProcessor, records (seconds, red) samples and posts
 * chart data, state and session events to the main thread. When the finger leaves, the processor
 * resets and canceled is posted; when it returns, measuring restarts and the samples are cleared.
 * stopSession ends the session on auto-stop, a source error or a pause, and reports end with the
 * final state only if a rate was measured.
 */
package com.tellalio.android.heartrate2020

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.SurfaceView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

/**
 * Runs a fingertip heart-rate session on the camera: waits for a finger on the lit lens, measures until the
 * settings' auto-stop, and reports chart data, readings and session events on the main thread. It stops the
 * camera when its lifecycle owner pauses.
 */
class HeartRateSessionManager(
    private val config: HeartRateSessionConfig,
    private val context: Context,
    private val previewSurface: SurfaceView
) : LifecycleObserver {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val processor = SignalProcessor()
    private var settings = HeartRateSessionSettings(0.0)
    private var onChartUpdated: (DoubleArray) -> Unit = {}
    private var onStateUpdated: (SignalProcessorState) -> Unit = {}
    private var onSessionEvent: (SessionEvent) -> Unit = {}
    /**
     * The current source. Frames from a source that has been replaced are dropped by the identity
     * check in onFrame.
     */
    private var source: CameraFrameSource? = null
    private var fingerOn = false
    /**
     * Starts at -1, so the first frame with a finger posts a state at second 0.
     */
    private var lastUpdateSecond = -1
    /**
     * Guarded by its own lock because getRawData reads it without the manager's lock.
     */
    private val samples = ArrayList<DoubleArray>()

    fun setSettings(settings: HeartRateSessionSettings) {
        this.settings = settings
    }

    fun setOnChartUpdated(callback: (DoubleArray) -> Unit) {
        onChartUpdated = callback
    }

    fun setOnStateUpdated(callback: (SignalProcessorState) -> Unit) {
        onStateUpdated = callback
    }

    fun setOnSessionEvent(callback: (SessionEvent) -> Unit) {
        onSessionEvent = callback
    }

    @Synchronized
    fun startSession() {
        // Stops any running source without posting an event, unlike stopSession.
        stopSource()
        processor.reset()
        synchronized(samples) { samples.clear() }
        fingerOn = false
        lastUpdateSecond = -1
        post(SessionEvent(SessionEventEnum.startRequested.rawValue, null))
        // Null when the preview surface is not valid yet; the source then runs without a preview
        // target.
        val surface = previewSurface.holder.surface?.takeIf { it.isValid }
        val source = CameraFrameSource.factory(context, config, surface)
        this.source = source
        // The frame callback captures this source, so onFrame can tell its frames apart from a
        // newer session's frames.
        source.start({ t, red, green -> onFrame(source, t, red, green) }, {
            stopSession()
        })
    }

    @Synchronized
    fun stopSession() {
        // Does nothing when no source is running, so a pause after an auto-stop posts no second
        // event.
        if (source == null) return
        stopSource()
        val measured = fingerOn && processor.heartrate > 0
        post(SessionEvent(if (measured) SessionEventEnum.end.rawValue else SessionEventEnum.canceled.rawValue,
                if (measured) processor.state() else null))
        fingerOn = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() = stopSession()

    /** The samples of the last session (seconds, red) behind a header naming [tag]; null before any sample. */
    fun getRawData(tag: String): ByteArray? {
        // Copies under the lock so that serialising happens without holding it.
        val copy = synchronized(samples) { ArrayList(samples) }
        if (copy.isEmpty()) return null
        val bytes = ByteArrayOutputStream()
        // DataOutputStream writes big-endian: two modified-UTF-8 strings, the sample count, then a
        // seconds double and a red double for each sample. Two samples add 4 + 32 bytes after the
        // strings.
        DataOutputStream(bytes).use { out ->
            out.writeUTF(tag)
            out.writeUTF(config.cameraId)
            out.writeInt(copy.size)
            for (s in copy) { out.writeDouble(s[0]); out.writeDouble(s[1]) }
        }
        return bytes.toByteArray()
    }

    @Synchronized
    private fun onFrame(from: CameraFrameSource, timestampNanos: Long, red: Double, green: Double) {
        if (from !== source) return
        // Converts the frame timestamp from nanoseconds to seconds; for example, 2,500,000,000 ns
        // becomes 2.5 s.
        val seconds = timestampNanos / 1e9
        if (!processor.isFinger(red, green)) {
            if (fingerOn) {
                fingerOn = false
                processor.reset()
                post(SessionEvent(SessionEventEnum.canceled.rawValue, null))
            }
            return
        }
        // A new finger contact starts a fresh measurement, so raw data holds only the latest
        // contact.
        if (!fingerOn) {
            fingerOn = true
            processor.reset()
            synchronized(samples) { samples.clear() }
            post(SessionEvent(SessionEventEnum.start.rawValue, null))
        }
        processor.add(seconds, red)
        synchronized(samples) { samples.add(doubleArrayOf(seconds, red)) }
        // Taken now as an array copy, so the posted runnable shows this frame's waveform.
        val waveform = processor.waveform()
        mainHandler.post { onChartUpdated(waveform) }
        // The whole seconds of duration; a state is posted once per new second. For example, 0.97
        // gives 0 with no post, and 1.01 gives 1 and posts.
        val second = processor.duration.toInt()
        if (second != lastUpdateSecond) {
            lastUpdateSecond = second
            val state = processor.state()
            mainHandler.post { onStateUpdated(state) }
            post(SessionEvent(SessionEventEnum.update.rawValue, state))
        }
        // An autostop of 0 never stops. With 30, the first frame at duration ≥ 30 s ends the
        // session.
        if (settings.autostopSeconds > 0 && processor.duration >= settings.autostopSeconds) {
            stopSession()
        }
    }

    private fun stopSource() {
        source?.stop()
        source = null
    }

    private fun post(event: SessionEvent) {
        mainHandler.post { onSessionEvent(event) }
    }
}
