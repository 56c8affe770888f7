/*
 * Defines both sides of the send-referral screen. View holds the methods a presenter calls to show
 * progress, invite content, background colour and button state. Presenter holds the methods the
 * screen calls on creation, on destruction and on invite taps.
 */
package com.tellalio.android.argus.referrals;

import androidx.annotation.ColorInt;

/**
 * Contract for display referral screen for user which is invited another user.
 */
public interface SendReferralContract {

    interface View {

        void showProgress(boolean isVisible);

        void showInviteData(String imageUrl,String title,String subtitle);

        void setBackgroundColor(@ColorInt int color);

        void setInviteButtonVisible(boolean isVisible);

        /**
         * A View whose methods do nothing, which a presenter can swap in after the screen is gone
         * so that later calls are harmless.
         */
        View NULL = new View() {

            @Override
            public void showProgress(boolean isVisible) {

            }

            @Override
            public void showInviteData(String imageUrl, String title, String subtitle) {

            }

            @Override
            public void setBackgroundColor(@ColorInt int color) {

            }

            @Override
            public void setInviteButtonVisible(boolean isVisible) {

            }
        };
    }

    interface Presenter {
        void onCreate();

        void onDestroy();

        void onSendInvitation();
    }
}
