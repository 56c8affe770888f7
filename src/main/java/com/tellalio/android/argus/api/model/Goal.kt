package com.tellalio.android.argus.api.model

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * A goal of the user profile ("goals2"): the target value and the period it counts over
 * ("day", ...; null for goals without a period such as weight).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Goal(
    @JsonProperty("scope")
    var scope: String? = null,
    @JsonProperty("goal")
    var goal: Double? = null
) : Serializable
