package com.tellalio.android.argus.utils.azb_models

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The diabetes plan entry of the app settings: the goals shown on the plan screen and the
 * configurations of its start and referral buttons.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class DiabetesPlanData {
    @JsonProperty("data")
    var data: ArrayList<DataModel>? = null

    @JsonProperty("button-config")
    var buttonConfig: Map<String, Any>? = null

    @JsonProperty("referral-button-config")
    var referralButtonConfig: Map<String, Any>? = null
}
