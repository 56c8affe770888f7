package com.tellalio.android.argus.onboarding;

import com.tellalio.android.argus.api.model.UnitsType;

/**
 * Onboarding step where the user enters the weight to reach.
 */
public interface ExpectedWeightContract {

    interface View {
        void showAlertDialog(String message);

        /**
         * @param nextClass one of the presenter's screen codes for the next step.
         */
        void callNextIntent(int nextClass);

        void initBackArrow();

        void setWeightValue(Float weightValue);

        void updateWeightValue(String weightValue, UnitsType unitType);

        void setRadioButtonColor(int activeColor, int inactiveColor);

        void updateRadioButtons(UnitsType unitType);

        void setupRadioCheckedListener();
    }

    interface Presenter {
        void onCreate();

        void onNextClick(String weight, boolean isMetric);

        void onUnitChanged(UnitsType unitType, String weight);

        void onResume();

        void onDestroy();
    }
}
