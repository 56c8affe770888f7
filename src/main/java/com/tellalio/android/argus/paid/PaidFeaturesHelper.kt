package com.tellalio.android.argus.paid

/**
 * Process-wide paid-build flag, written by initialize and read through isPaidApp.
 */
object PaidFeaturesHelper {
    private var initialized = false
    private var isPaidApp: Boolean = false

    /**
     * @throws IllegalArgumentException if Paid Features Helper was not initialized
     */
    @Throws(IllegalArgumentException::class)
    fun isPaidApp(): Boolean {
        // Reads before any initialize call throw. A later initialize call overwrites the stored
        // value.
        if (!initialized) {
            throw IllegalArgumentException("You forgot to initialize Paid Features Helper, do it in app application onCreate!")
        }
        return isPaidApp
    }

    fun initialize(isPaidApp: Boolean) {
        initialized = true
        this.isPaidApp = isPaidApp
    }
}
