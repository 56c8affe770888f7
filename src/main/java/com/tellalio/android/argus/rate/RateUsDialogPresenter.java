/*
 * Runs the two-step rating flow. In the first AlertDialog, the positive button opens the five-star
 * store prompt and the negative one the complaint form. Either can be relabelled from the
 * "two_step_rater" map saved in the static raterAZBData. In the custom rating layout, handleClick
 * makes send log the chosen rating and open a follow-up AlertDialog. Ratings below 5 get the
 * complaint presenter's listeners and a 5 gets the five-star presenter's, with texts from
 * "two_step_rater_v1" rater2 or rater3. The static strings and map are shared by every instance
 * and by the static listener classes.
 */
package com.tellalio.android.argus.rate;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

public class RateUsDialogPresenter extends DialogPresenter {

    private static final String FIVE_STAR_RATER_COMPLETE = "FiveStarRater_Complete";
    private static final String RATING_SELECTION = "RatingSelection";
    /**
     * Static so the static listener classes can write them; values from an earlier click carry
     * over to later ones.
     */
    private static String title, leftbtn, rightbtn;

    private static String MARKET_LINK = "market://details?id=";
    private static String GOOGLE_PLAY_STORE_LINK = "http://play.google.com/store/apps/details?id=";
    /**
     * Set only by the three-argument getDialogTitle, so it keeps the last map passed there; the
     * resource-based showDialog does not reset it.
     */
    private static Map<String, Object> raterAZBData;

    @Override
    public String getDialogTitle(Context context) {
        // Inserts the app_name string into the rate_us_dialog_title_format pattern.
        return String.format(context.getString(R.string.rate_us_dialog_title_format), context.getString(R.string.app_name));
    }

    @Override
    public String getDialogTitle(Context context, String dialogTitle, Map<String, Object> raterDataMap) {
        // Side effect: stores the map for the static listeners to read when clicked.
        raterAZBData = raterDataMap;
        return dialogTitle;
    }

    @Override
    public void handleClick(final Dialog dialog, final Context context, Map<String, Object> raterDataMap, TechnicalSupportPresenter.Screen mScreen, Button sendbtn, TextView remindMeLater) {
        // On send, logs the rating to both loggers, picks texts, shows the follow-up dialog, then
        // closes this one.
        sendbtn.setOnClickListener(v -> {

            logEvents(context);
            CleverTapEventsLogger logger = new CleverTapEventsLogger();
            logger.logRaterSubmittedEvent("Rater - Submitted", ratingCount);
            
            // Resource defaults, used when the map lacks the matching rater entries.
            String text, text2, leftbtn, rightbtn, text3, leftbtn3, rightbtn3;
            text = context.getString(R.string.improve_feedback);
            text2 = "";
            leftbtn = context.getString(R.string.not_now);
            rightbtn = context.getString(R.string.sure);
            text3 = context.getString(R.string.improve_feedback);
            leftbtn3 = context.getString(R.string.not_now);
            rightbtn3 = context.getString(R.string.sure);

            // rater2 supplies texts for ratings below 5 and rater3 for a rating of 5. Each must be
            // a HashMap with non-null text, leftButtonText and rightButtonText.
            if (raterDataMap != null && raterDataMap.containsKey("two_step_rater_v1")) {
                HashMap<String, Object> twoStepRaterMap = (HashMap) raterDataMap.get("two_step_rater_v1");
                if (twoStepRaterMap.containsKey("rater2")) {
                    HashMap<String, Object> raterMap = (HashMap) twoStepRaterMap.get("rater2");
                    text = raterMap.get("text").toString();
                    leftbtn = raterMap.get("leftButtonText").toString();
                    rightbtn = raterMap.get("rightButtonText").toString();
                }
                if (twoStepRaterMap.containsKey("rater3")) {
                    HashMap<String, Object> raterMap = (HashMap) twoStepRaterMap.get("rater3");
                    text3 = raterMap.get("text").toString();
                    leftbtn3 = raterMap.get("leftButtonText").toString();
                    rightbtn3 = raterMap.get("rightButtonText").toString();
                }
            }

            // For example, ratingCount 4 takes the complaint branch and 5 the five-star branch. An
            // empty remindMeLater makes the positive button use the chosen presenter's listener.
            if (ratingCount < 5) {
                if (raterDataMap != null) {
                    showDialog(context, leftbtn, rightbtn, "", text, mScreen, false);
                } else {
                    showDialog(context, context.getString(R.string.not_now), context.getString(R.string.sure), "", context.getString(R.string.improve_feedback), mScreen, false);
                }

            } else {

                if (raterDataMap != null) {
                    showDialog(context, leftbtn3, rightbtn3, "", text3, mScreen, true);
                } else {
                    showDialog(context, context.getString(R.string.not_now), context.getString(R.string.sure), "", context.getString(R.string.improve_feedback), mScreen, true);
                }
            }
            // The rating dialog is dismissed after the follow-up is shown.
            dialog.dismiss();

        });

        // Remind-me-later only closes the dialog; nothing is logged or stored here.
        remindMeLater.setOnClickListener(v -> {

            dialog.dismiss();
        });

    }


    /**
     * Sends the FiveStarRater_Complete event with the current ratingCount as RatingSelection.
     */
    private void logEvents(Context context) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putInt(RATING_SELECTION, ratingCount);
        logger.logEvent(FIVE_STAR_RATER_COMPLETE, params);
    }

    /**
     * flag true picks FiveStarScreenPresenter, otherwise ComplainFormDialogPresenter; only that
     * presenter's listeners are used.
     */
    private void showDialog(Context context, String rightbtn, String leftbtn, String remindMeLater, String azbText, TechnicalSupportPresenter.Screen mScreen, boolean flag) {

        if (flag)
            showDialog(new FiveStarScreenPresenter(), context, rightbtn, leftbtn, remindMeLater, azbText, mScreen);
        else
            showDialog(new ComplainFormDialogPresenter(), context, rightbtn, leftbtn, remindMeLater, azbText, mScreen);
    }

    /**
     * The positive button shows leftbtn and the negative rightbtn. Callers pass their left text as
     * rightbtn, so in handleClick "not_now" labels the negative button and "sure" the positive. A
     * non-empty remindMeLater switches the positive listener to this class's own five-star
     * listener.
     */
    private void showDialog(DialogPresenter dialogPresenter, final Context context, String rightbtn, String leftbtn, String remindMeLater, String azbText, TechnicalSupportPresenter.Screen mScreen) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(false).setTitle("")
                .setMessage(azbText).setPositiveButton(leftbtn, remindMeLater.length() > 0 ? getPositiveListener(mScreen) : dialogPresenter.getPositiveListener(mScreen))
                .setNegativeButton(rightbtn, dialogPresenter.getNegativeListener(mScreen));


        builder.create().show();
    }

    /**
     * The positive button opens the five-star store prompt.
     */
    @Override
    public DialogInterface.OnClickListener getPositiveListener(TechnicalSupportPresenter.Screen screen) {
        return new PositiveButtonOnClickListener(screen);
    }

    @Override
    public String getDialogNegativeLabel(String negativeTitle) {
        return super.getDialogNegativeLabel(negativeTitle);
    }

    @Override
    public String getDialogPositiveLabel(String positiveTitle) {
        return super.getDialogPositiveLabel(positiveTitle);
    }

    @Override
    public String getDialogNegativeLabel(Context context) {
        return context.getString(R.string.rate_dialog_no);
    }

    @Override
    public String getDialogPositiveLabel(Context context) {
        return context.getString(R.string.rate_dialog_yes);
    }

    @Override
    public DialogInterface.OnClickListener getNegativeListener(TechnicalSupportPresenter.Screen screen) {
        return new NegativeButtonOnClickListener(screen);
    }

    /**
     * Opens the complaint form, using the map captured in raterAZBData when present.
     */
    private static class NegativeButtonOnClickListener implements DialogInterface.OnClickListener {
        private TechnicalSupportPresenter.Screen mScreen;

        public NegativeButtonOnClickListener(TechnicalSupportPresenter.Screen screen) {

            mScreen = screen;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ComplainFormDialogPresenter formDialogPresenter = new ComplainFormDialogPresenter();

            // If raterAZBData has ["two_step_rater"]["rater2"], it refreshes the static texts;
            // otherwise values from earlier clicks, possibly null, are reused. With no map at all,
            // the resource-based form is shown.
            if (raterAZBData != null) {
                if (raterAZBData.containsKey("two_step_rater")) {
                    HashMap<String, Object> twoStepRaterMap = (HashMap) raterAZBData.get("two_step_rater");
                    if (twoStepRaterMap.containsKey("rater2")) {
                        HashMap<String, Object> raterMap = (HashMap) twoStepRaterMap.get("rater2");
                        title = raterMap.get("text").toString();
                        leftbtn = raterMap.get("leftButtonText").toString();
                        rightbtn = raterMap.get("rightButtonText").toString();
                    }
                }

                // Argument order puts leftbtn on the form's negative button and rightbtn on its
                // positive one.
                formDialogPresenter.showDialog(mScreen, title, leftbtn, rightbtn, raterAZBData);
            } else
                formDialogPresenter.showDialog(mScreen);
            dialog.dismiss();
        }
    }

    /**
     * Opens the five-star store prompt, relabelled from ["two_step_rater"]["rater3"] when present.
     */
    private static class PositiveButtonOnClickListener implements DialogInterface.OnClickListener {

        private TechnicalSupportPresenter.Screen mScreen;

        public PositiveButtonOnClickListener(TechnicalSupportPresenter.Screen screen) {

            mScreen = screen;

        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            FiveStarScreenPresenter formDialogPresenter = new FiveStarScreenPresenter();
            if (raterAZBData != null) {
                if (raterAZBData.containsKey("two_step_rater")) {
                    HashMap<String, Object> twoStepRaterMap = (HashMap) raterAZBData.get("two_step_rater");
                    if (twoStepRaterMap.containsKey("rater3")) {
                        HashMap<String, Object> raterMap3 = (HashMap) twoStepRaterMap.get("rater3");
                        title = raterMap3.get("text").toString();
                        leftbtn = raterMap3.get("leftButtonText").toString();
                        rightbtn = raterMap3.get("rightButtonText").toString();
                    }
                }

                formDialogPresenter.showDialog(mScreen, title, leftbtn, rightbtn, raterAZBData);
            } else
                formDialogPresenter.showDialog(mScreen);
            dialog.dismiss();

        }
    }

    /**
     * Tries the market: URI and, if no activity handles it, falls back to the web store URL for
     * the same package id.
     */
    private static void openGooglePlay(Context context) {
        Uri uri = Uri.parse(MARKET_LINK
                + "com.tellalio.android.caloriesbuddy");
        Intent market = new Intent(Intent.ACTION_VIEW, uri);

        try {
            context.startActivity(market);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(GOOGLE_PLAY_STORE_LINK
                            + "com.tellalio.android.caloriesbuddy")));
        }
    }


}
