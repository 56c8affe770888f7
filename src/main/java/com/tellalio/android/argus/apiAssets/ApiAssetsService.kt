/*
 * Fetches the coaching premium asset list from AssetsApi and reduces it to a yes-or-no flag;
 * determineHasCoachingPremium maps the result of requestAssets, so both share one request path.
 */
package com.tellalio.android.argus.apiAssets

import com.tellalio.android.argus.api.ApiProvider
import com.tellalio.android.argus.api.apis.AssetsApi
import com.tellalio.android.argus.api.model.ApiAssetListModel
import io.reactivex.Single

interface ApiAssetsService {

    fun determineHasCoachingPremium(): Single<Boolean>

    fun requestAssets(): Single<ApiAssetListModel>


    class Default : ApiAssetsService {

        companion object {
            /**
             * Shared by every Default instance and read from ApiProvider when the companion is
             * first used.
             */
            val api: AssetsApi = ApiProvider.ASSETS_API
        }

        override fun requestAssets(): Single<ApiAssetListModel> = api.coachingPremiumAsset

        override fun determineHasCoachingPremium(): Single<Boolean> = requestAssets().map { assets ->
            assets.containsCoachingPremium()
        }

    }
}
