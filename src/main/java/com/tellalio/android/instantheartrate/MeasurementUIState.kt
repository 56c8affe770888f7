/*
 * Three visibility states for the measurement UI: hidden, unhidden, shown.
 */
package com.tellalio.android.instantheartrate

enum class MeasurementUIState {
    HIDE, UNHIDE, SHOW
}
