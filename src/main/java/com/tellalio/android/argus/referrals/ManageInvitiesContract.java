/*
 * Defines the contract between the manage-invites screen and its presenter. The presenter pushes
 * reward lists, premium-expiration state, progress and messages through View. The screen forwards
 * lifecycle events and user actions through Presenter.
 */
package com.tellalio.android.argus.referrals;

import com.tellalio.android.argus.api.model.Reward;

import java.util.Date;
import java.util.List;

public interface ManageInvitiesContract {

    interface View {

        /**
         * A no-op view. The presenter switches to it in onDestroy, so callbacks that arrive late
         * do nothing instead of touching a destroyed screen.
         */
        View NULL = new View() {
            @Override
            public void showCurrentRewards(List<String> rewards) {

            }

            @Override
            public void showRewardHistory(List<Reward> rewards) {

            }

            @Override
            public void setPremiumExpirationVisible(boolean visible) {

            }

            @Override
            public void showPremiumExpirationDate(Date date) {

            }

            @Override
            public void showProgressVisible(boolean visible) {

            }

            @Override
            public void setSendInvitesVisible(boolean visible) {

            }

            @Override
            public void showAlreadyPremiumMessage() {

            }
        };

        void showCurrentRewards(List<String> rewards);

        void showRewardHistory(List<Reward> rewards);

        void setPremiumExpirationVisible(boolean visible);

        void showPremiumExpirationDate(Date date);

        void showProgressVisible(boolean visible);

        void setSendInvitesVisible(boolean visible);

        void showAlreadyPremiumMessage();
    }

    /**
     * The four lifecycle methods are meant to be called from the matching activity callbacks; the
     * last two carry button actions.
     */
    interface Presenter {
        void onCreate();

        void onDestroy();

        void onResume();

        void onPause();

        void onSendInvites();

        void onActivateEarnedPremium();
    }
}
