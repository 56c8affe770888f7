package com.tellalio.android.argus.events

import androidx.work.Worker
import com.tellalio.android.argus.utils.Log

class BackgroundCachedEventsSendWorker : Worker() {

    override fun doWork(): Result {
        Log.d("TellalioEventTrackerCache", "Sending cached events via worker... ")
        // SUCCESS is returned whatever the send outcome, so this job never retries by itself.
        TellalioEventTracker().sendCachedEvents()
        return Result.SUCCESS
    }
}
