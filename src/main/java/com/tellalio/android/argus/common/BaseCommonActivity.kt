/*
 * Base activity that makes each subclass fullscreen and title-less when it is created, and reads
 * an app-open count out of the counter data that AZB returns.
 */
package com.tellalio.android.argus.common

import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import com.tellalio.android.argus.utils.AZB
import com.tellalio.android.argus.utils.framework.DisposableActivity

abstract class BaseCommonActivity : DisposableActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature only works before content is added, so subclasses must call
        // setContentView after super.onCreate.
        setupFullscreen()
    }

    fun setupFullscreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    val numberOfAppOpens: Int
        get() {
            val lastChanceCounterData: HashMap<*, *>? = AZB.getLastChanceCounterData()
            if (lastChanceCounterData != null && lastChanceCounterData.containsKey("countdown-last-chance")) {
                // The !! throws if the key maps to null, and the cast throws if the value is not a
                // HashMap.
                val countdownInfo = (lastChanceCounterData["countdown-last-chance"] as HashMap<*, *>?)!!
                if (countdownInfo.containsKey("NumberOfOpens")) {
                    // The value goes through its string form, so a number 5 and the text "5" both
                    // give 5, while non-numeric text throws NumberFormatException.
                    return countdownInfo["NumberOfOpens"].toString().toInt()
                }
            }
            // Missing data, or either missing key, falls back to zero.
            return 0
        }
}
