package com.tellalio.android.argus.events

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.tellalio.android.argus.utils.Log

class BackgroundCachedEventsSendWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        Log.d("TellalioEventTrackerCache", "Sending cached events via worker... ")
        // Success is returned whatever the send outcome, so this job never retries by itself.
        TellalioEventTracker().sendCachedEvents()
        return Result.success()
    }
}
