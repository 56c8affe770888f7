/*
 * Immutable pair of a title string and a description string.
 */
package com.tellalio.android.argus.api.model

data class GlucoseGetStartedModel(val title: String, val description: String)
