package com.tellalio.android.argus.rawHeartRateData

import io.reactivex.Single

/** Uploads a measurement's raw data; the Single gives the uploaded name. */
interface RawHeartRateDataUploader {
    fun saveRawData(rawData: RawHeartRateData): Single<String>
}
