/*
 * Entry point for the rate-us flow. It owns a RateUsSharedPreferences built from the context, a
 * DialogShowCriteria, the dialog presenter and an interstitial ad controller. The criteria is a
 * TellalioDialogShowCriteria over the same preferences unless one is passed in. Callers check
 * shouldShowRateUsDialog or shouldShowRateUsDialogForAgus, then call showRateUsDialog, which shows
 * the presenter's dialog and records the showing; the report methods forward events to the
 * preferences. onDestroy clears every field, so any later call on this object throws
 * NullPointerException.
 */
package com.tellalio.android.argus.rate;

import android.content.Context;

import com.tellalio.android.argus.main_menu.BasicInterstitialAdController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RateUsController {
    private static final String LOG_TAG = RateUsController.class.getSimpleName();

    /**
     * Window in minutes within which an interstitial counts as recently shown.
     */
    private static final int INTERSTITIAL_QUARANTINE_MINUTES = 5;
    /**
     * Texts read from the "two_step_rater" map. They persist across calls, so a later map lacking
     * those keys reuses the previous values, or null if never set.
     */
    private String title, leftBtn, rightBtn;

    private RateUsSharedPreferences rateUsSharedPreferences;
    private DialogShowCriteria criteria;
    private RateUsDialogPresenter rateUsDialogPresenter;
    private BasicInterstitialAdController interstitialAdController;

    public RateUsController(final Context context){
        this(context, new RateUsDialogPresenter());
    }

    public RateUsController(final Context context, HashMap<String, Object> customLabels){
        this(context, new RateUsDialogPresenter(), customLabels);
    }

    /**
     * Base constructor that the others chain to or repeat; builds fresh preferences and a criteria
     * object over them.
     */
    public RateUsController(final Context context, RateUsDialogPresenter rateUsDialogPresenter){
        this.rateUsSharedPreferences = new RateUsSharedPreferences(context);
        this.rateUsDialogPresenter = rateUsDialogPresenter;
        criteria = new TellalioDialogShowCriteria(rateUsSharedPreferences);

        interstitialAdController = new BasicInterstitialAdController(context);
    }

    public RateUsController(final Context context, RateUsDialogPresenter rateUsDialogPresenter, HashMap<String, Object> customLabels){
        this.rateUsSharedPreferences = new RateUsSharedPreferences(context);
        this.rateUsDialogPresenter = rateUsDialogPresenter;
        criteria = new TellalioDialogShowCriteria(rateUsSharedPreferences);

        interstitialAdController = new BasicInterstitialAdController(context);
    }

    /**
     * Runs the two-argument constructor, which creates a TellalioDialogShowCriteria, then replaces
     * it with the given criteria.
     */
    public RateUsController(final Context context, RateUsDialogPresenter rateUsDialogPresenter, DialogShowCriteria criteria){
        this(context, rateUsDialogPresenter);
        this.criteria = criteria;
    }

    public RateUsController(Context context, RateUsDialogPresenter rateUsDialogPresenter, DialogShowCriteria criteria, Map<String, Object> raterDataMap) {
        this(context, rateUsDialogPresenter);
        this.criteria = criteria;
    }

    public boolean shouldShowRateUsDialog(){
        return criteria.shouldShowRateDialog();
    }

    /**
     * Checks the Argus-specific Rate Us dialog condition.
     * @return true if the Rate Us should be shown false otherwise
     */
    public boolean shouldShowRateUsDialogForAgus(){
        return criteria.shouldShowRateUsDialogForArgus();
    }

    /**
     * The showing is recorded as soon as show() returns, not when the user picks a button.
     */
    public void showRateUsDialog(TechnicalSupportPresenter.Screen screen){
        rateUsDialogPresenter.showDialog(screen);
        rateUsSharedPreferences.rateDialogShowed();
    }

    /**
     * raterDataMap must be non-null. Values come from ["two_step_rater"]["rater1"] as HashMaps
     * with non-null entries. With the presenter's parameter order (title, rightbtn, leftbtn),
     * leftBtn lands on the negative button and rightBtn on the positive one.
     */
    public void showRateUsDialog(TechnicalSupportPresenter.Screen screen, Map<String, Object> raterDataMap) {

        if (raterDataMap.containsKey("two_step_rater")) {
            HashMap<String, Object> twoStepRaterMap = (HashMap) raterDataMap.get("two_step_rater");
            if (twoStepRaterMap.containsKey("rater1")) {
                HashMap<String, Object> raterMap = (HashMap) twoStepRaterMap.get("rater1");
                title = raterMap.get("text").toString();
                leftBtn = raterMap.get("leftButtonText").toString();
                rightBtn = raterMap.get("rightButtonText").toString();

            }
        }
        rateUsDialogPresenter.showDialog(screen, title, leftBtn, rightBtn, raterDataMap);
        rateUsSharedPreferences.rateDialogShowed();
    }

    public void reportSignificantEvent(final String eventCategory){
        rateUsSharedPreferences.reportSignificantEvent(eventCategory);
    }

    public void reportApplicatoinOpenEvent(){
        rateUsSharedPreferences.reportApplicationOpenEvent();
    }

    public void reportFoodPhotoUploadedEvent(){
        rateUsSharedPreferences.reportFoodPhotoUploadedEvent();
    }

    /**
     * Subtracts the last interstitial timestamp from now and compares with 5 minutes, 300000 ms.
     * For example, an ad shown 4 minutes ago gives 240000 ≤ 300000, so true.
     */
    private boolean wasInterstitialAdVisibleRecently(){
        return (System.currentTimeMillis() - interstitialAdController.getLastIntestitialAdShownTimestamp()) <= TimeUnit.MINUTES.toMillis(INTERSTITIAL_QUARANTINE_MINUTES);
    }

    /**
     * Drops all references held by this controller.
     */
    public void onDestroy(){
        rateUsSharedPreferences = null;
        rateUsDialogPresenter = null;
        criteria = null;
        interstitialAdController= null;
    }


}
