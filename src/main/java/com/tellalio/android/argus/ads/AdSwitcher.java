/*
 * Contract for an ad view that loads ads for a user, follows pager page changes and lifecycle, and
 * returns itself as a View.
 */
package com.tellalio.android.argus.ads;

import android.view.View;

import com.tellalio.android.argus.api.model.UserProfile;

public interface AdSwitcher {
    void loadAd(UserProfile support, String appName, AdsListener listener);
    void loadAd(UserProfile support, AdsListener listener);
    void cleanup();
    void onPageChanged(int position);
    void onPause();
    void onResume();

    View asView();

}
