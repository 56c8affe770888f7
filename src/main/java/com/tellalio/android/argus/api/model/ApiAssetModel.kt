/*
 * An API asset record tying a client, product and user to a start/end period and status.
 */
package com.tellalio.android.argus.api.model

data class ApiAssetModel(
    val id: String,
    val type: String,
    val clientId: String,
    val productId: String,
    val startDate: Long,
    val endDate: Long,
    val created: Long,
    val eventName: String,
    val userId: String,
    val status: AssetStatus
) {
    companion object {
        const val COACHING_PREMIUM = "coachingpremium"
    }
}
