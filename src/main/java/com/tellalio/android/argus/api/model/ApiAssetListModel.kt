package com.tellalio.android.argus.api.model

/**
 * The user's assets as the assets API lists them.
 */
data class ApiAssetListModel(
    val data: List<ApiAssetModel> = emptyList()
) {
    /** True when an active coaching premium asset is among them. */
    fun containsCoachingPremium(): Boolean =
        data.any { it.type == ApiAssetModel.COACHING_PREMIUM && it.status == AssetStatus.ACTIVE }
}
