/*
 * Declares the two sides of the premium banner: the presenter reacts to clicks, resumes, animation
 * start and teardown, while the view only hides or shows a given banner.
 */
package com.tellalio.android.argus.calories.banner;

import com.tellalio.android.argus.calories.model.PremiumBanner;

/**
 * Contains View-Presenter interfaces for Premium Banner
 */

public interface PremiumBannerContract {
    interface Presenter {
        void onPremiumClicked();

        void onDestroy();

        void onAnimationStarted();

        void onResume(String bannerKey);
    }
    interface View {
        void hideBanner();

        void showPremiumBanner(PremiumBanner banner, boolean animate);
    }

}
