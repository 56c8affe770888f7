/*
 * Carries an error text that Gson writes under the JSON key "exception".
 */
package com.tellalio.android.argus.events

import com.google.gson.annotations.SerializedName

data class ErrorBody(@SerializedName("exception") val details: String)
