/*
 * Connects the screen for the pace of losing or gaining weight to its presenter. The presenter
 * drives the lifecycle, receives radio check ids and next clicks, fills the radio options through
 * one of two unit-specific setters and moves on with a UserProfile.
 */
package com.tellalio.android.argus.onboarding;

import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;

/**
 * Onboarding step where the user picks how fast to lose or gain weight.
 */
public interface WeightLoseGainContract {

    interface View {
        void callNextIntent(UserProfile userProfile);

        void initBackArrow();

        void radioCheckedListener();

        void updateRadioText(int checkedId);

        void setKGRadioButtonValues(Float goalDifferentialKG, Float goalWeightKG, Float weightKG, UnitsType units);

        /**
         * Only the differential is named for pounds here; the goal and current weight parameters
         * keep the KG names of the kilogram setter.
         */
        void setLBSRadioButtonValues(Float goalDifferentialPounds, Float goalWeightKG, Float weightKG, UnitsType units);
    }

    interface Presenter {
        void onCreate();

        void onResume();

        void onNextClick();

        void onRadioButtonCheckChange(int id);

        void onDestroy();
    }
}
