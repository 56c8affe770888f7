package com.tellalio.android.argus.api.model

import com.google.gson.annotations.SerializedName

/**
 * State of an asset (a purchased or granted item) of the user.
 */
enum class AssetStatus {
    @SerializedName("active")
    ACTIVE,
    @SerializedName("inactive")
    INACTIVE,
    @SerializedName("expired")
    EXPIRED
}
