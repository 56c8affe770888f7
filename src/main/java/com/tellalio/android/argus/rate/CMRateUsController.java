/*
 * Builds a RateUsController for the application context, with the custom rate-us presenter and the
 * Calorie Mama show criteria, and forwards each public call to it unchanged.
 */
package com.tellalio.android.argus.rate;

import android.content.Context;

import com.tellalio.android.argus.utils.AppContextProvider;

import java.util.Map;

/**
 * A controller for Rate Us logic for Calorie Mama. Wraps around {@link RateUsController}
 * */
public class CMRateUsController {
    private final RateUsController controller;

    /**
     * Without a rater map, the presenter keeps its texts null and its negative button opens the
     * complaint dialog through the single-argument showDialog.
     */
    public CMRateUsController() {
        Context context = AppContextProvider.getContext();
        controller = new RateUsController(context, new CustomRateUsDialogPresenter(),
                new CalorieMamaDialogShowCriteria(new RateUsSharedPreferences(context)));
    }

    /**
     * Passes the same rater map to both the presenter and the controller. The map must be
     * non-null, since the presenter constructor calls containsKey on it.
     */
    public CMRateUsController(Map<String, Object> cmRater) {
        Context context = AppContextProvider.getContext();
        controller = new RateUsController(context, new CustomRateUsDialogPresenter(cmRater),
                new CalorieMamaDialogShowCriteria(new RateUsSharedPreferences(context)),cmRater);
    }

    public void showRateUsDialog(TechnicalSupportPresenter.Screen screen) {
        controller.showRateUsDialog(screen);
    }

    public void showRateUsDialog(TechnicalSupportPresenter.Screen screen, Map<String,Object> cmRater ) {
        controller.showRateUsDialog(screen,cmRater);
    }

    public boolean shouldShowRateUsDialog() {
        return controller.shouldShowRateUsDialog();
    }

    public void reportFoodPhotoUploadedEvent() {
        controller.reportFoodPhotoUploadedEvent();
    }

    public void onDestroy() {
        controller.onDestroy();
    }
}
