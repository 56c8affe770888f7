package com.tellalio.android.argus.referrals;

/**
 * The welcome page of a user who came through a friend's invitation.
 */
public interface UserInvitedContract {

    interface View {
        /** Closes the page. */
        void finish();
    }

    interface Presenter {
        void onPageClosed();

        void onDestroy();
    }
}
