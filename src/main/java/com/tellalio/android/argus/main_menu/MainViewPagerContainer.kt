/*
 * Lets a host of the main view pager report whether the pager is initialized and which page it
 * shows; the default checks compare that page with fixed indices 0 and 1.
 */
package com.tellalio.android.argus.main_menu

interface MainViewPagerContainer {
    val currentViewPagerItem: Int

    fun isViewPagerInitialized(): Boolean

    fun isCurrentlyOnInsightsFragment(): Boolean {
        return currentViewPagerItem == INSIGHTS_FRAGMENT_INDEX
    }

    fun isCurrentlyOnMainFragment(): Boolean {
        return currentViewPagerItem == INSTANT_HEART_RATE_MAIN_FRAGMENT_INDEX
    }

    companion object {
        private val INSTANT_HEART_RATE_MAIN_FRAGMENT_INDEX = 0
        private val INSIGHTS_FRAGMENT_INDEX = 1
    }
}
