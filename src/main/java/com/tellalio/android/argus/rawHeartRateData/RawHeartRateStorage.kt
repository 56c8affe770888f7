package com.tellalio.android.argus.rawHeartRateData

/** Where raw data waiting for upload is kept. */
interface RawHeartRateStorage {
    fun addRawData(rawData: RawHeartRateData)

    fun removeRawData(rawData: RawHeartRateData)

    fun restoreAllRawDataOrDefault(): RawHeartRateDataList
}
