/*
 * Pairs a show-or-hide flag with a debounced marker, false by default.
 */
package com.tellalio.android.instantheartrate

data class ShowHideDebounced(
    val show: Boolean,
    val debounced: Boolean = false
)
