/*
 * Shows a full-screen interstitial ad and then runs a caller's follow-up action, loading the next
 * ad after each close. An ad is loaded on construction. Showing depends on a minimum interval
 * since the last shown ad, measured from a timestamp in this controller's shared preferences, and
 * on the paid-features policy. The timestamp is written whenever an ad actually shows. After
 * onDestroy, both public entry points return early.
 */
package com.tellalio.android.argus.main_menu.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.tellalio.android.argus.main_menu.BasicInterstitialAdController;
import com.tellalio.android.argus.main_menu.PaidFeaturesPolicyProvider;
import com.tellalio.android.argus.utils.Log;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.concurrent.atomic.AtomicReference;

public final class InterstitialAdControllerImpl
        extends BasicInterstitialAdController
        implements InterstitialAdController {

    private final static String LOG_TAG = "InterstitialAdControllerImpl";

    private final SharedPreferences mSharedPreferences;
    /**
     * Longest time in ms the follow-up waits after an ad opens before it runs without a close
     * event.
     */
    private static final long DEFAULT_AD_TIMEOUT = 30_000;
    private static final Runnable DO_NOTHING = () -> {
    };
    private PublisherInterstitialAd mPublisherInterstitialAd;
    private Handler delayHandler = new Handler();
    /**
     * Minimum gap between interstitials, in minutes.
     */
    private int mShowDelay;

    InterstitialAdControllerImpl(Context context, int adUnitId, String sharedPreferencesName, int showDelay) {
        super(context);
        mShowDelay = showDelay;
        mPublisherInterstitialAd = new PublisherInterstitialAd(context.getApplicationContext());
        mSharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        String interstitialId = context.getString(adUnitId);
        mPublisherInterstitialAd.setAdUnitId(interstitialId);
        requestNewInterstitial();
    }

    @Override
    public void showInterstitialAnd(Runnable callback) {
        if (isDestroyed) return;

        // Holding the callback in a reference lets the timeout path run it and swap in DO_NOTHING,
        // so a later close does not run it again.
        AtomicReference<Runnable> callbackRef = new AtomicReference<>(callback == null ? DO_NOTHING : callback);

        mPublisherInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad, cancels the pending timeout and then runs the callback, which
                // is already DO_NOTHING if the timeout fired first.
                requestNewInterstitial();
                delayHandler.removeCallbacksAndMessages(null);
                callbackRef.get().run();
            }

            @Override
            public void onAdOpened() {
                // If the ad is still open after 30 s, the follow-up runs anyway.
                delayHandler.postDelayed(() -> {
                    callbackRef.get().run();
                    callbackRef.set(DO_NOTHING);
                }, DEFAULT_AD_TIMEOUT);
            }
        });

        // The timestamp is written only when an ad really shows; when nothing is loaded, the
        // follow-up runs at once.
        if (mPublisherInterstitialAd.isLoaded()) {
            mPublisherInterstitialAd.show();
            rememberItWasShown();
        } else {
            Log.d(LOG_TAG, String.format("Interstitial \"%s\" not loaded",
                    mPublisherInterstitialAd.getAdUnitId()));
            callbackRef.get().run();
            callbackRef.set(DO_NOTHING);
        }
    }

    @Override
    public boolean shouldShowInterstitial() {
        if (isDestroyed) return false;

        // Minutes to milliseconds; e.g. a show delay of 5 gives 300000 ms.
        int interstitialDelayMillis = mShowDelay * 60 * 1000;

        if (mPublisherInterstitialAd.getAdUnitId() == null) {
            return false;
        }

        // An empty unit id, a too-recent previous ad or a policy that forbids ads each blocks
        // showing.
        boolean ans = mPublisherInterstitialAd.getAdUnitId().length() > 0 &&
                getSinceLastInterstitialShown() > interstitialDelayMillis &&
                PaidFeaturesPolicyProvider.from(mContext).shouldShowAds();
        return ans;
    }

    @Override
    public long getSinceLastInterstitialShown() {
        // Wall-clock milliseconds since the stored timestamp, which is read through the inherited
        // helper.
        return System.currentTimeMillis() - getInterstitialLastShown();
    }

    private void requestNewInterstitial() {
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .addTestDevice("2CDBBC17D2BCCFA43B768B1A746BA4AE")
                .build();

        // onDestroy nulls the ad, so a close arriving afterwards skips loading instead of failing.
        if (mPublisherInterstitialAd != null) {
            mPublisherInterstitialAd.loadAd(adRequest);
        }
    }

    private void rememberItWasShown() {
        long currentUptime = System.currentTimeMillis();
        mSharedPreferences.edit().putLong("InterstitialLastShown", currentUptime).apply();
    }

    private long getInterstitialLastShown() {
        return getInterstitialLastShown(mSharedPreferences);
    }

    @Override
    public void onDestroy() {
        delayHandler.removeCallbacksAndMessages(null);
        if (mPublisherInterstitialAd != null) {
            mPublisherInterstitialAd.setAdListener(null);
            mPublisherInterstitialAd.setAppEventListener(null);
            mPublisherInterstitialAd = null;
        }
        mContext = null;
    }
}
