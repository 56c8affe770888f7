package com.tellalio.android.argus.onboarding;

import com.tellalio.android.argus.api.model.UserProfile;

/**
 * Onboarding step with the body details (gender, birthday, height) and the goal plan summary.
 */
public interface DetailedSetUpContract {

    interface View {
        void initBackArrow();

        void setGoalTextValue();

        void updateGoalPlanView(int visibility, Float weightDifference, String dateValue, UserProfile userProfile);

        void updateUserProfile(UserProfile userProfile);
    }

    interface Presenter {
        void onCreate();

        void onDestroy();
    }
}
