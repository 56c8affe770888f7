/*
 * Handles the goal-screen taps. Each handler logs an "AA_onboarding_goalselect" event whose "Plan"
 * parameter names the chosen goal, then asks the view to open the next screen. Lose weight and
 * muscle go to weight setup, and be healthy goes to levels setup.
 */
package com.tellalio.android.argus.onboarding;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class DefineGoalsPresenter implements DefineGoalsContract.Presenter {
    private DefineGoalsContract.View view;
    private Context context;
    private AppEventsLogger eventsLogger;

    public DefineGoalsPresenter(Context context, DefineGoalsContract.View view, AppEventsLogger logger) {
        this.context = context;
        this.view = view;
        this.eventsLogger = logger;
    }

    @Override
    public void loseWeightClick() {
        Bundle event_params = new Bundle();
        event_params.putString("Plan", "lose weight");
        eventsLogger.logEvent("AA_onboarding_goalselect", event_params);

        // The event is logged before navigating, so it is recorded even if the next screen fails
        // to open.
        view.showActualWeightSetupView();
    }

    @Override
    public void buildMuscleClick() {
        Bundle event_params = new Bundle();
        event_params.putString("Plan", "muscle");
        eventsLogger.logEvent("AA_onboarding_goalselect", event_params);

        // Same destination as loseWeightClick; only the logged Plan value differs.
        view.showActualWeightSetupView();
    }

    @Override
    public void beActiveClick() {
        Bundle event_params = new Bundle();
        event_params.putString("Plan", "be healthy");
        eventsLogger.logEvent("AA_onboarding_goalselect", event_params);

        view.showLevelsSetupView();
    }

    @Override
    public void onDestroy() {
        // The view reference is dropped; eventsLogger is kept.
        view = null;
        context = null;
    }
}
