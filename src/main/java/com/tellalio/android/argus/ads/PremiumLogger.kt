/*
 * Logs an ad event whose name depends on which screen the passed context shows. logEvent checks
 * the context's runtime type and hands off to one private helper, and each helper ends in a single
 * AssetManager.logEvent call. For the view-pager container, the chosen event also depends on the
 * current page and on the build's PRODUCT_CODE. No state is kept between calls.
 */
package com.tellalio.android.argus.ads

import android.content.Context

import com.tellalio.android.argus.check_ins.details.HeartRateResolverActivity
import com.tellalio.android.argus.check_ins.details.SleepTimeResolverActivity
import com.tellalio.android.argus.main_menu.MainViewPagerContainer
import com.tellalio.android.argus.premium.AssetManager

// Product code of this build; only the "sleep" product logs the sleep screens.
private const val PRODUCT_CODE = "CM"

/**
 * Logs ad events for the premium screens, depending on which screen the given context shows.
 */
class PremiumLogger {

    /**
     * Contexts of any type other than the three checked here log nothing.
     */
    fun logEvent(context: Context) {
        if (context is MainViewPagerContainer) {
            val miniDashboardFragment = context

                // Nothing is logged until the view pager reports it is initialized, so the page
                // checks below run only once pages exist.
                if (!miniDashboardFragment.isViewPagerInitialized())
                    return

                // The set of event names comes from the compile-time PRODUCT_CODE; in both
                // branches, a current page that is neither main nor insights logs nothing.
                if (PRODUCT_CODE == "sleep") {
                    if (miniDashboardFragment.isCurrentlyOnMainFragment()) {
                        logFragmentEvent(context, "Sleep Monitor-AD Event")
                    } else if (miniDashboardFragment.isCurrentlyOnInsightsFragment()) {
                        logFragmentEvent(context, "Sleep Insights-AD Event")
                    }
                } else {
                    if (miniDashboardFragment.isCurrentlyOnMainFragment()) {
                        logPremiumFragmentEvent(context, "Heart Rate-Monitor-Ad-Event"
                                , "Heart Rate Monitor")
                    } else if (miniDashboardFragment.isCurrentlyOnInsightsFragment()) {
                        logPremiumFragmentEvent(context, "Heart Rate-Insights-Ad-Event",
                                "Insight Screen")
                    }
                }

        } else if (context is HeartRateResolverActivity) {

            // The resolver activities log a fixed event each and need no view-pager state.
            logHeartRateResolverActivityEvent(context)

        } else if (context is SleepTimeResolverActivity) {

            logSleepTimeResolverActivityEvent(context)

        }
    }

    private fun logSleepTimeResolverActivityEvent(context: Context) {
        AssetManager.logEvent(context, "", "Sleep Alarm Screen - Ad Event", "")
    }

    private fun logHeartRateResolverActivityEvent(context: Context) {
        AssetManager.logEvent(context, "true", "Heart Rate Monitor-AD Event", "Heart Rate Monitor")
    }

    /**
     * Passes "true" and a screen name along with the event, unlike logFragmentEvent, which sends
     * empty strings in both places.
     */
    private fun logPremiumFragmentEvent(context: Context, selectionScreen: String, screen: String) {
        AssetManager.logEvent(context, "true", selectionScreen, screen)
    }

    private fun logFragmentEvent(context: Context, selectionScreen: String) {
        AssetManager.logEvent(context, "", selectionScreen, "")
    }
}
