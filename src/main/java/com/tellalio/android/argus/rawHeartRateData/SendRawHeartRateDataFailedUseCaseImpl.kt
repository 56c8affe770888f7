/*
 * Keeps raw heart-rate payloads that failed to upload and retries them later. Failures are
 * appended to file storage; a retry takes the stored list, removes each entry, uploads the
 * non-empty ones, and re-adds any whose upload errors.
 */
package com.tellalio.android.argus.rawHeartRateData

import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ioSingle
import com.tellalio.android.argus.utils.logOnError

class SendRawHeartRateDataFailedUseCaseImpl : SendRawHeartRateDataFailedUseCase {
    companion object {
        internal val LOG_TAG = SendRawHeartRateDataFailedUseCaseImpl::class.java.canonicalName
    }

    private val storage: RawHeartRateStorage =
            RawHeartRateFileStorage()
    private val uploader: RawHeartRateDataUploader =
            RawHeartRateDataUploaderImpl()

    override fun onSendRawDataFailed(rawData: RawHeartRateData) {
        Log.d(LOG_TAG, "onSendRawDataFailed, existing data (if any) $rawData")
        storage.addRawData(rawData)
    }

    override fun retrySendRawData() {
        val rawHeartRateDataList = storage.restoreAllRawDataOrDefault()
        Log.d(LOG_TAG, "retrySendRawData $rawHeartRateDataList")
        // Entries are removed before upload; one whose upload fails is stored again for a later retry.
        for (data in rawHeartRateDataList.list.toMutableList()) {
            storage.removeRawData(data)
            // Empty payloads are dropped: removed from storage but never uploaded or re-added.
            if (data.isNotEmpty()) {
                uploader.saveRawData(data).ioSingle()
                        .subscribe(
                                { Log.d(LOG_TAG, "retrySendRawData success $data") },
                                {
                                    // Re-adding appends the payload to the end of the stored list,
                                    // so the next retry picks it up again.
                                    storage.addRawData(data)
                                    logOnError(RuntimeException("retrySendRawData failed", it))
                                }
                        )
            }
        }
    }
}
