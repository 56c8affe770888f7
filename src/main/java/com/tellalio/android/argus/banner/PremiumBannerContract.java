package com.tellalio.android.argus.banner;

import com.tellalio.android.argus.model.PremiumBanner;

/**
 * Pairs a banner view with its presenter: the presenter decides whether to show, hide or animate,
 * and the view only renders.
 */
public interface PremiumBannerContract {

    interface View {

        /**
         * Hides the banner view
         */
        void hideBanner();

        /**
         * Shows the banner view and animates it if needed
         *
         * @param bannerData user configured banner data
         * @param animate true to animate, false otherwise
         */
        void showPremiumBanner(PremiumBanner bannerData, boolean animate);
    }

    /**
     * Implementations keep the view only until onDestroy; calls made after that have no view to
     * act on.
     */
    interface Presenter {

        /**
         * Performs reading of user configured banner data and
         * handles showing, hiding or delaying the view depending
         * on the result
         *
         * @param bannerName banner name string
         */
        void onResume(String bannerName);

        /**
         * Should be called after the view is destroyed
         * Clears the related stored data
         */
        void onDestroy();

        /**
         * Call when banner animation is started
         */
        void onAnimationStarted();

        /**
         * Call when Go premium button is clicked
         * Fires premium purchase screen
         */
        void onPremiumClicked();
    }
}
