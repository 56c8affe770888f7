package com.tellalio.android.argus.authentication

/**
 * Thrown or emitted when an operation needs the user's session but there is none (signed out).
 */
class SessionInstanceNullException(message: String) : IllegalStateException(message)
