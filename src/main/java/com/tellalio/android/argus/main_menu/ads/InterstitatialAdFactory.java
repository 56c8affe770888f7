package com.tellalio.android.argus.main_menu.ads;

import android.content.Context;

import androidx.annotation.StringRes;

/**
 * Creates the interstitial ad controllers.
 */
public final class InterstitatialAdFactory {

    private InterstitatialAdFactory() {
    }

    /**
     * @param adUnitId              string resource holding the ad unit id
     * @param sharedPreferencesName preferences file that keeps the time the ad was last shown
     * @param showDelayInMinutes    minimum time between two ads
     */
    public static InterstitialAdController newInstance(Context context, @StringRes int adUnitId,
                                                       String sharedPreferencesName, int showDelayInMinutes) {
        return new InterstitialAdControllerImpl(context, adUnitId, sharedPreferencesName, showDelayInMinutes);
    }
}
