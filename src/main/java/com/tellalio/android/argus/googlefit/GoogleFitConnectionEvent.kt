package com.tellalio.android.argus.googlefit

/** What came of a Google Fit connection attempt. */
enum class GoogleFitConnectionEvent {
    CONNECTED,
    DISCONNECTED,
    AUTHORIZATION_FAILURE,
    MISSING_ANDROID_PERMISSION,
    INTERNET_FAILURE,
    PLAY_SERVICES_FAILURE
}
