/*
 * Connects the current-weight screen to its presenter. The presenter follows the screen's
 * lifecycle through onCreate, onResume and onDestroy, and gets the raw weight text with the chosen
 * unit on next or on a unit switch. It answers through the view's value, radio-button, alert and
 * navigation methods.
 */
package com.tellalio.android.argus.onboarding;

import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;

/**
 * Onboarding step where the user enters the current body weight.
 */
public interface ActualWeightContract {

    interface View {
        void showAlertDialog(String message);

        void callNextIntent(UnitsType unitsType);

        void initBackArrow();

        void setWeightValue(UserProfile userProfile);

        void updateWeightValue(double weight, UnitsType unitsType);

        void setRadioButtonColor(int kgColor, int lbsColor);

        void updateRadioButtons(UnitsType unitsType);

        void setupRadioCheckedListener();
    }

    interface Presenter {
        void onCreate();

        /**
         * The weight arrives as the field's text, and kg tells which unit option is checked.
         */
        void onNextClick(String weightValue, boolean kg);

        void onUnitChanged(UnitsType unitsType, String weightValue);

        void onResume();

        void onDestroy();
    }
}
