/*
 * Passes a day's step data to the check-in sync service by packing it into AsyncStepsUpdater
 * params and running the updater on an executor. Default keeps the service interface and the
 * application context. Its sync does nothing when the day index is 0 or no service is given. The
 * executor lives in the companion object, so every Default instance submits to the same single
 * thread, and updates run one at a time in submission order.
 */
package com.tellalio.android.argus.tracking.steps

import android.content.Context

import com.tellalio.android.argus.check_ins.sync.ICheckInsSyncService

import java.util.SortedMap
import java.util.concurrent.Executors

interface StepsCheckInSyncer {

    /**
     * stepSpansData is a map ordered by its Long keys, and live is forwarded unchanged into the
     * params.
     */
    fun sync(
        timestampInDays: Long,
        startTimestamp: Long,
        endTimestamp: Long,
        todayStepsCount: Int,
        stepSpansData: SortedMap<Long, StepSpanData>?,
        live: Boolean,
        postExecuteListener: AsyncStepsUpdater.ActionListener? = null
    )

    class Default(
        context: Context,
        private val syncService: ICheckInsSyncService?
    ) : StepsCheckInSyncer {

        // Keeping only the application context means a passed-in Activity is not retained by the
        // queued updater.
        private val applicationContext: Context = context.applicationContext

        override fun sync(
            timestampInDays: Long,
            startTimestamp: Long,
            endTimestamp: Long,
            todayStepsCount: Int,
            stepSpansData: SortedMap<Long, StepSpanData>?,
            live: Boolean,
            postExecuteListener: AsyncStepsUpdater.ActionListener?
        ) {
            // Both conditions must hold, otherwise the call returns silently and the listener is
            // never invoked.
            if (timestampInDays != 0L && syncService != null) {
                val params = AsyncStepsUpdater.Params()
                params.listener = postExecuteListener
                params.context = applicationContext
                params.syncService = syncService
                params.timeStampInDays = timestampInDays
                params.startTime = startTimestamp
                params.endTime = endTimestamp
                params.todayStepsCount = todayStepsCount
                params.stepsData = stepSpansData
                params.live = live
                AsyncStepsUpdater(params).executeOnExecutor(SEQUENCED_EXECUTOR)
            }
        }

        companion object {

            /**
             * The single thread serializes all step updates across instances, and the thread
             * factory gives that thread a fixed name.
             */
            private val SEQUENCED_EXECUTOR = Executors.newSingleThreadExecutor {
                Thread(it, "StepCounter sequenced executor")
            }
        }
    }

}
