/*
 * Uploads raw heart-rate bytes through a research uploader built on the shared Retrofit instance,
 * bridging its success and error callbacks to a Single.
 */
package com.tellalio.android.argus.rawHeartRateData

import com.tellalio.android.argus.api.ApiProvider
import com.tellalio.android.heartrate2020.research.ResearchUploader
import io.reactivex.Single

class RawHeartRateDataUploaderImpl : RawHeartRateDataUploader {
    override fun saveRawData(rawData: RawHeartRateData): Single<String> {
        val uploader = ResearchUploader(ApiProvider.retrofit)

        // Nothing is queued until subscription, since Single.create runs its block per subscriber;
        // each subscription queues the bytes again.
        return Single.create { emitter ->
            uploader.queueForUpload(
                    ResearchUploader.TYPE_IHR3,
                    rawData.data,
                    {
                        emitter.onSuccess(it)
                    },
                    {
                        emitter.onError(it)
                    }
            )
        }
    }
}
