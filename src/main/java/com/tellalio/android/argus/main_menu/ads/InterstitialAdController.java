package com.tellalio.android.argus.main_menu.ads;

/**
 * Shows a full-screen ad between two screens, at most once per configured delay.
 */
public interface InterstitialAdController {

    /**
     * Shows the ad if one is loaded and runs the callback when it closes, or at once otherwise.
     */
    void showInterstitialAnd(Runnable callback);

    boolean shouldShowInterstitial();

    long getSinceLastInterstitialShown();

    void onDestroy();
}
