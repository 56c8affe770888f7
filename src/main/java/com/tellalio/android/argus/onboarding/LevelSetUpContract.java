/*
 * Connects the activity-level screen to its presenter. Radio checks arrive as ids, and after
 * onNextClick the presenter hands a UserProfile to callNextIntent.
 */
package com.tellalio.android.argus.onboarding;

import com.tellalio.android.argus.api.model.UserProfile;

/**
 * Onboarding step where the user picks the activity level.
 */
public interface LevelSetUpContract {

    interface View {
        void callNextIntent(UserProfile userProfile);

        void initBackArrow();

        void radioCheckedListener();
    }

    interface Presenter {
        void onCreate();

        void onNextClick();

        void onRadioButtonCheckChange(int checkedId);

        void onDestroy();
    }
}
