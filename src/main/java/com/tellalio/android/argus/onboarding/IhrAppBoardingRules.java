/*
 * Supplies boarding rules that never ask for onboarding: shouldShowOnboarding returns false and
 * launchOnBoarding does nothing.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;

import com.tellalio.android.argus.utils.AppContextProvider;

public class IhrAppBoardingRules implements AppBoardingRules {
	private final Context context;

	public IhrAppBoardingRules() {
		// The context is read once, when the object is built.
		this.context = AppContextProvider.getContext();
	}

	@Override
	public boolean shouldShowOnboarding() {
		return false;
	}

	@Override
	public void launchOnBoarding() {
	}

}
