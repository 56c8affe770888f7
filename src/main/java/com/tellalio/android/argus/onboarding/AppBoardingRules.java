package com.tellalio.android.argus.onboarding;

/**
 * Decides whether the app shows its onboarding and starts it.
 */
public interface AppBoardingRules {

    boolean shouldShowOnboarding();

    void launchOnBoarding();
}
