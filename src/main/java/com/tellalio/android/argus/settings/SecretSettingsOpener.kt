package com.tellalio.android.argus.settings

import android.os.Handler
import android.os.Looper
import android.view.View
import com.tellalio.android.argus.preferences.secret_settings.SecretSettingsActivity

/**
 * Opens the secret settings (server address, ...) after seven taps on a view, each within two
 * seconds of the previous one; a pause resets the count.
 */
class SecretSettingsOpener(private val view: View?) {

    private val handler = Handler(Looper.getMainLooper())

    private var clickCounter = 0

    private val resetCounter = Runnable { clickCounter = 0 }

    fun enable() {
        view?.setOnClickListener {
            clickCounter++
            handler.removeCallbacks(resetCounter)
            if (clickCounter < CLICKS_TO_OPEN) {
                handler.postDelayed(resetCounter, CLICK_WINDOW_MS)
            } else {
                clickCounter = 0
                SecretSettingsActivity.start()
            }
        }
    }

    companion object {
        private const val CLICKS_TO_OPEN = 7
        private const val CLICK_WINDOW_MS = 2000L
    }
}
