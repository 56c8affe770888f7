package com.tellalio.android.argus.rawHeartRateData

/** Keeps raw data whose upload failed, and retries sending it. */
interface SendRawHeartRateDataFailedUseCase {
    fun onSendRawDataFailed(rawData: RawHeartRateData)

    fun retrySendRawData()
}
