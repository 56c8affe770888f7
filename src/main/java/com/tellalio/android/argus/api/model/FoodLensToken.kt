/*
 * Holds the access token that Gson reads from the access_token JSON field.
 */
package com.tellalio.android.argus.api.model

import com.google.gson.annotations.SerializedName

data class FoodLensToken(@SerializedName("access_token") val accessToken: String)
