package com.tellalio.android.argus.onboarding;

/**
 * First onboarding question: what the user wants (lose weight, build muscle, be active).
 */
public interface DefineGoalsContract {

    interface View {
        void showActualWeightSetupView();

        void showLevelsSetupView();
    }

    interface Presenter {
        void loseWeightClick();

        void buildMuscleClick();

        void beActiveClick();

        void onDestroy();
    }
}
