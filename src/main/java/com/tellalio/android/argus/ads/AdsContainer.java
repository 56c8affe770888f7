/*
 * Hosts one AdSwitcher chosen by PaidFeaturesPolicyProvider: an AdSwitcherImpl when ads should
 * show, an EmptyAdSwitcherImpl otherwise. A setupAds call must come before loadAd or release,
 * since those two use the provider without a null check. changePage, pause and resume do check for
 * null. Each setupAds call cleans up the previous provider and removes all children before adding
 * the new provider's view.
 */
package com.tellalio.android.argus.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.main_menu.PaidFeaturesPolicyProvider;

public class AdsContainer extends FrameLayout {

    private AdSwitcher currentAdProvider;
    /**
     * Set only by setupAds(String); the no-argument setupAds leaves an earlier name in place, and
     * loadAd keeps passing it.
     */
    private String mAppName = "";

    public AdsContainer(Context context) {
        super(context);
        initialize();
    }

    public AdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AdsContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public AdsContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
    }

    /**
     * Stores the name first so loadAd can pass it on; an empty name builds an AdSwitcherImpl
     * without one.
     */
    public void setupAds(String appName) {
        mAppName = appName;
        boolean showAds = PaidFeaturesPolicyProvider.from(getContext()).shouldShowAds();
        if (currentAdProvider != null) {
            currentAdProvider.cleanup();
        }
        // Removes every child view, not only the old provider's.
        removeAllViews();
        if (showAds) {
            if(mAppName.length() > 0)
                currentAdProvider = new AdSwitcherImpl(getContext(), mAppName);
            else
                currentAdProvider = new AdSwitcherImpl(getContext());
        } else {
            currentAdProvider = new EmptyAdSwitcherImpl(getContext());
        }
        addView(currentAdProvider.asView());
    }

    public void setupAds() {
        boolean showAds = PaidFeaturesPolicyProvider.from(getContext()).shouldShowAds();
        if (currentAdProvider != null) {
            currentAdProvider.cleanup();
        }
        removeAllViews();
        if (showAds) {
            currentAdProvider = new AdSwitcherImpl(getContext());
        } else {
            currentAdProvider = new EmptyAdSwitcherImpl(getContext());
        }
        addView(currentAdProvider.asView());
    }

    public void changePage(int position) {
        if (currentAdProvider != null) {
            currentAdProvider.onPageChanged(position);
        }
    }

    /**
     * Re-reads the policy. If it has switched to no ads since setup, the existing provider still
     * loads, but it gets AdsListener.NULL and so cannot trigger purchases or events.
     */
    public void loadAd(UserProfile support, AdsListener listener) {
        boolean showAds = PaidFeaturesPolicyProvider.from(getContext()).shouldShowAds();
        if(mAppName.length() > 0)
            currentAdProvider.loadAd(support, mAppName, !showAds ? AdsListener.NULL : listener);
        else
            currentAdProvider.loadAd(support, !showAds ? AdsListener.NULL : listener);
    }

    public void release() {
        currentAdProvider.cleanup();
    }

    public void resume() {
        if (currentAdProvider != null) {
            currentAdProvider.onResume();
        }
    }

    public void pause() {
        if (currentAdProvider != null) {
            currentAdProvider.onPause();
        }
    }
}
