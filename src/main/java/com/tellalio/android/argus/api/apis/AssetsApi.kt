package com.tellalio.android.argus.api.apis

import com.tellalio.android.argus.api.model.ApiAssetListModel
import io.reactivex.Single
import retrofit2.http.GET

/**
 * The user's assets (purchased or granted items such as coaching premium).
 */
interface AssetsApi {

    @get:GET("v2/assets?type=coachingpremium")
    val coachingPremiumAsset: Single<ApiAssetListModel>
}
