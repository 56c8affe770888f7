/*
 * Sends analytics events to the events API one at a time and keeps any that fail in a JSON cache
 * file, which is later posted as one batch. A failed single send appends the event to the cache,
 * schedules a background job that needs a network connection, and pings a throttled subject whose
 * subscriber sends the cache. A batch that succeeds re-reads the cache and drops only the events
 * it sent. All cache access goes through readCachedEvents and writeCachedEvents, which first
 * create an empty file when none exists.
 */
package com.tellalio.android.argus.events

import android.annotation.SuppressLint
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.tellalio.android.argus.api.ApiProvider
import com.tellalio.android.argus.api.model.AnalyticsEvent
import com.tellalio.android.argus.api.model.EventsPostRequest
import com.tellalio.android.argus.files.FilesService
import com.tellalio.android.argus.files.FilesServiceImpl
import com.tellalio.android.argus.serialization.GsonJsonServiceImpl
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ioCompletable
import com.tellalio.android.argus.utils.ioObservable
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError
import com.google.gson.JsonObject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class TellalioEventTracker : EventTracker {

    /**
     * Property initializers run before this secondary constructor body, so throttledEventsSender
     * already exists here. throttleLast passes on only the latest ping in each two-minute window:
     * failures at 0:10, 0:40 and 1:30 cause one cache send near 2:00.
     */
    @SuppressLint("CheckResult")
    constructor() {
        throttledEventsSender.throttleLast(2, TimeUnit.MINUTES).ioObservable().subscribe(
            {
                sendCachedEvents()
            },
            { throwable ->
                logOnError(throwable)
                Log.d(
                    CACHE_FILE_NAME,
                    "Error when throttling $throwable"
                )
            }
        )
    }

    private val filesService: FilesService = FilesServiceImpl()

    private val jsonService = GsonJsonServiceImpl()

    companion object {
        private const val CACHED_EVENTS_SEND_WORK_NAME = "CACHED_EVENTS_SEND_WORK_NAME"
    }

    private val CACHE_FILE_NAME = "TellalioEventTrackerCache"

    /**
     * Items carry no data; each one is only a signal that the cache has something to send.
     */
    private val throttledEventsSender: PublishSubject<Any> = PublishSubject.create()

    fun sendCachedEvents() {
        val cachedEvents = readCachedEvents()
        // An empty or unreadable cache makes no request.
        if (cachedEvents.isNotEmpty()) {
            Log.d(
                CACHE_FILE_NAME,
                "Sending cached events... $cachedEvents"
            )
            sendCachedEvents(cachedEvents)
        }
    }

    @SuppressLint("CheckResult")
    private fun sendCachedEvents(events: List<AnalyticsEvent>) {
        ApiProvider.EVENTS_API.postEvents(EventsPostRequest(jsonService.toJson(events)))
            .ioCompletable().subscribe(
                {
                    Log.d(
                        CACHE_FILE_NAME,
                        "Cached events sent. $events"
                    )
                    // The cache is read again instead of reusing the sent list, because events
                    // cached while the request ran must survive the rewrite.
                    val currentlyCachedEvents = readCachedEvents().toMutableList()
                    // A cached event is dropped only if it equals a sent one and its timestamp and
                    // details also match; every other event is written back.
                    currentlyCachedEvents.removeAll { cached ->
                        events.any { it == cached && it.timestamp == cached.timestamp && it.details == cached.details }
                    }
                    writeCachedEvents(currentlyCachedEvents)
                    Log.d(
                        CACHE_FILE_NAME,
                        "Remaining cached events... $currentlyCachedEvents"
                    )
                },
                { throwable ->
                    Log.d(
                        CACHE_FILE_NAME,
                        "Error when sendCachedEvents $throwable"
                    )
                    // On failure the cache file is left unchanged, so the same events go out with
                    // the next ping or background job.
                    logOnError(throwable)
                }
            )
    }

    override fun track(event: String) {
        track(event,null)
    }

    override fun track(event: String, details: JsonObject?) {
        val singleEvent = AnalyticsEvent(event)
        singleEvent.details = details
        sendSingleEvent(singleEvent)
    }

    @SuppressLint("CheckResult")
    private fun sendSingleEvent(event: AnalyticsEvent) {
        val singleEventObs = ApiProvider.EVENTS_API.postSingleEvent(event)
        Log.d(CACHE_FILE_NAME, "Trying to track event... $event")
        singleEventObs.ioSingle().subscribe(
            {
                Log.d(CACHE_FILE_NAME, "Event sent $event")
            },
            { throwable ->
                logOnError(throwable)
                // Only a failed send reaches the cache; an event that was sent never touches the
                // file.
                cacheEvent(event)
                tryToSendThrottledEvents()
            }
        )
    }

    private fun tryToSendThrottledEvents() {
        throttledEventsSender.onNext(Any())
    }

    private fun cacheEvent(event: AnalyticsEvent) {
        Log.d(CACHE_FILE_NAME, "Caching event... $event")
        val currentlyCachedEvents = readCachedEvents().toMutableList()
        currentlyCachedEvents.add(event)
        writeCachedEvents(currentlyCachedEvents)
        // Every newly cached event schedules the job again.
        scheduleJobForBackgroundCachedEventsSend()
        Log.d(
            CACHE_FILE_NAME,
            "Cached event. Currently Cached Events $currentlyCachedEvents"
        )
    }

    @SuppressLint("RestrictedApi")
    private fun scheduleJobForBackgroundCachedEventsSend() {
        // The job waits until some network connection is available.
        val constraints: Constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val sendEventsWorkRequest =
            OneTimeWorkRequest.Builder(BackgroundCachedEventsSendWorker::class.java)
                .setConstraints(constraints)
                .build()
        // REPLACE under one unique name keeps at most one pending send job, because a new request
        // cancels the waiting one. If getInstance returns null, nothing is scheduled.
        WorkManager.getInstance()
            ?.beginUniqueWork(
                CACHED_EVENTS_SEND_WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                sendEventsWorkRequest
            )
            ?.enqueue()
    }

    private fun createCacheFileIfNotExists():Boolean {
        if (!filesService.fileExists(CACHE_FILE_NAME)) {
            // Seeds the file with an empty list; the result tells callers whether a file now
            // exists to use.
            return filesService.createJsonFile(CACHE_FILE_NAME, ArrayList<AnalyticsEvent>())
        }
        return true
    }

    private fun writeCachedEvents(currentlyCachedEvents: List<AnalyticsEvent>) {
        // If the file cannot be created, the write is skipped without any error.
        if (createCacheFileIfNotExists()) {
            filesService.writeJsonToFile(CACHE_FILE_NAME, currentlyCachedEvents)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun readCachedEvents(): List<AnalyticsEvent> {
        if (createCacheFileIfNotExists()) {
            if (filesService.isFileEmpty(CACHE_FILE_NAME)) {
                return emptyList()
            }
            // A null parse result also becomes an empty list, so callers never get null.
            return (filesService.readJsonFile(
                CACHE_FILE_NAME,
                Array<AnalyticsEvent>::class.java
            ) as Array<AnalyticsEvent>?)?.toList() ?: emptyList()
        }
        return emptyList()
    }

    fun trackHeartRateMeasurementCameraErrorEvent(details: String) {
        // The error text goes into the event details under the key "exception", through ErrorBody.
        track("heartrate_measurement_camera_error", jsonService.toJsonObject(ErrorBody(details)))
    }
}
