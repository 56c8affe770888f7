package com.tellalio.android.argus.rawHeartRateData

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * A [BroadcastReceiver] implementation which listens to the "checkin" action.
 */
class HeartRateDataSyncBroadcastReceiver : BroadcastReceiver() {

    /**
     * Each receiver instance builds its own use case, with its own file storage and uploader.
     */
    private val saveRawHeartRateDataFailedUseCase: SendRawHeartRateDataFailedUseCase = SendRawHeartRateDataFailedUseCaseImpl()

    /**
     * Receive this broadcast when a checkin request is received, and attempt to re-send any
     * pending heart rate data which failed to send when previously attempted, using
     * [HeartRateDataSyncBroadcastReceiver.saveRawHeartRateDataFailedUseCase].
     * @param intent The intent triggered when the broadcast was received.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or any other action makes this false, and nothing happens.
        if (intent?.action == "checkin") {
            saveRawHeartRateDataFailedUseCase.retrySendRawData()
        }
    }

    companion object {
        private val LOG_TAG = HeartRateDataSyncBroadcastReceiver::class.java.canonicalName
    }

}
