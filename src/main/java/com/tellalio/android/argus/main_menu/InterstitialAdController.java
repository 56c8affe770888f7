/*
 * Loads a Google Ad Manager interstitial when constructed and shows it on request. Once the ad is
 * closed, it loads the next one and runs the caller's action. Each time an ad is shown, the time
 * is stored in SharedPreferences named by the token id. shouldShowInterstitial uses that stored
 * time, the minute delay and the paid-features policy to decide whether another ad is due.
 */
package com.tellalio.android.argus.main_menu;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.tellalio.android.argus.utils.Log;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

/**
 * Implementation of {@link BasicInterstitialAdController}.
 */
final public class InterstitialAdController extends BasicInterstitialAdController {

    /**
     * Stands in for a null action, so showInterstitialAnd can run its runnable without null
     * checks.
     */
    private final static Runnable DO_NOTHING = new Runnable() {
        @Override
        public void run() {
        }
    };
    private final SharedPreferences mSharedPreferences;
    private final PublisherInterstitialAd mPublisherInterstitialAd;
    /**
     * A delay in minutes; shouldShowInterstitial turns it into milliseconds.
     */
    private int mShowDelay;

    public InterstitialAdController(@NonNull Context context, @StringRes int resId, @NonNull String tokenId, int firstShowDelay) {
        super(context);
        mShowDelay = firstShowDelay;
        mPublisherInterstitialAd = new PublisherInterstitialAd(context);
        // Each token id gets its own preferences file, so controllers built with different tokens
        // keep separate last-shown times.
        mSharedPreferences = context.getSharedPreferences(tokenId, Context.MODE_PRIVATE);
        final String interstitialAdUnitId = context.getString(resId);
        mPublisherInterstitialAd.setAdUnitId(interstitialAdUnitId);
        requestNewInterstitial();
    }

    /**
     * The action runs exactly once: right away if no ad is loaded, or after the ad is closed. The
     * listener is replaced on every call, so only the latest action runs on close.
     */
    public void showInterstitialAnd(@Nullable Runnable action) {
        final Runnable runnable = action != null ? action : DO_NOTHING;
        mPublisherInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // The next ad is requested before the action runs, so a later call can find it
                // already loaded.
                requestNewInterstitial();
                runnable.run();
            }
        });
        if (mPublisherInterstitialAd.isLoaded()) {
            mPublisherInterstitialAd.show();
            // The time is recorded when the ad is shown, not when it is closed.
            rememberItWasShown();
        } else {
            Log.d(String.format("Interstitial \"%s\" not loaded", mPublisherInterstitialAd.getAdUnitId()));
            runnable.run();
        }
    }

    public boolean shouldShowInterstitial() {
        // For example, a delay of 3 gives 3 * 60 * 1000 = 180000 ms, so an ad is due only once
        // more than three minutes have passed since the last one was shown.
        int presetThresholdInMillis = mShowDelay * 60 * 1000;
        return getSinceLastInterstitialShown() > presetThresholdInMillis && PaidFeaturesPolicyProvider.from(mContext).shouldShowAds();
    }

    public long getSinceLastInterstitialShown() {
        return System.currentTimeMillis() - getInterstitialLastShown();
    }

    private void requestNewInterstitial() {
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        mPublisherInterstitialAd.loadAd(adRequest);
    }

    private void rememberItWasShown() {
        long now = System.currentTimeMillis();
        // The time is stored under "InterstitialLastShown". It is the same preferences object that
        // getInterstitialLastShown reads, and apply writes it asynchronously.
        mSharedPreferences.edit().putLong("InterstitialLastShown", now).apply();
    }

    private long getInterstitialLastShown() {
        return getInterstitialLastShown(mSharedPreferences);
    }
}
