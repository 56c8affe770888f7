/*
 * Asks the user to rate the app on the store. The resource-based dialog uses the five_stars
 * strings and rater_five_star_screen_title_format. Its negative button just dismisses, while the
 * positive one records the click in RateUsSharedPreferences, opens the store page and dismisses.
 * getPositiveListener logs "Rater_Playstore" and "Rater - Rate on Store" events whenever it is
 * called, which is while a dialog is being built rather than on a press. handleClick is empty, so
 * the custom rating layout gets no listeners from this presenter.
 */
package com.tellalio.android.argus.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.facebook.appevents.AppEventsLogger;

import java.util.Map;

/**
 * Presents an alert asking the user to rate the app on the store.
 */
public class FiveStarScreenPresenter extends DialogPresenter{

    @Override
    public String getDialogNegativeLabel(Context context) {
        return context.getString(R.string.five_stars_dialog_no);
    }

    @Override
    public String getDialogPositiveLabel(Context context) {
        return context.getString(R.string.five_stars_dialog_yes);
    }

    @Override
    public String getDialogTitle(Context context) {
        return context.getString(R.string.rater_five_star_screen_title_format);
    }

    @Override
    public DialogInterface.OnClickListener getNegativeListener(TechnicalSupportPresenter.Screen screen) {
        return new NegativeButtonOnClickListener();
    }

    /**
     * Both events are logged here, once per listener creation during dialog setup, whether or not
     * the user then taps the button.
     */
    @Override
    public DialogInterface.OnClickListener getPositiveListener(TechnicalSupportPresenter.Screen screen) {
        final Activity context = screen.getActivity();
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent("Rater_Playstore");
        logRaterRateOnStoreEvent();
        return new PositiveButtonOnClickListener(context, new RateUsSharedPreferences(context));
    }

    private static void logRaterRateOnStoreEvent() {
        CleverTapEventsLogger logger = new CleverTapEventsLogger();
        logger.logEvent("Rater - Rate on Store");
    }

    private static class NegativeButtonOnClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /**
     * Holds the screen's Activity as context, which is needed to start the store activity.
     */
    private static class PositiveButtonOnClickListener implements DialogInterface.OnClickListener{
        private Context context;
        private RateUsSharedPreferences rateUsSharedPreferences;

        public PositiveButtonOnClickListener(Context context, RateUsSharedPreferences rateUsSharedPreferences){
            this.context = context;
            this.rateUsSharedPreferences = rateUsSharedPreferences;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The click is recorded first, then the store is opened, then the dialog is closed.
            rateUsSharedPreferences.userClickedOnRateButton();
            openGooglePlay(context);
            dialog.dismiss();
        }

        /**
         * Tries the market: URI first. If no activity handles it, the ActivityNotFoundException is
         * caught and the same package id is opened as a web URL. A failure of that second
         * startActivity is not caught.
         */
        private void openGooglePlay(Context context){
            Uri uri = Uri.parse("market://details?id="
                    + "com.tellalio.android.caloriesbuddy");
            Intent market = new Intent(Intent.ACTION_VIEW, uri);

            try {
                context.startActivity(market);
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://play.google.com/store/apps/details?id="
                                + "com.tellalio.android.caloriesbuddy")));
            }
        }
    }

    /**
     * Uses the caller's title as-is and ignores the map.
     */
    @Override
    public String getDialogTitle(Context context, String title, Map<String, Object> raterDataMap) {
        return title;
    }

    /**
     * Delegates to the base, which returns the given label unchanged.
     */
    @Override
    public String getDialogNegativeLabel(String negativeTitle) {
        return super.getDialogNegativeLabel(negativeTitle);
    }

    @Override
    public String getDialogPositiveLabel(String positiveTitle) {
        return super.getDialogPositiveLabel(positiveTitle);
    }

    /**
     * Intentionally empty.
     */
    @Override
    public void handleClick(Dialog dialog, Context context, Map<String, Object> raterDataMap, TechnicalSupportPresenter.Screen mScreen, Button sendbtn, TextView remindMeLater) {

    }
}
