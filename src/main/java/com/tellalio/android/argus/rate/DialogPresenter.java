/*
 * Runs rating dialogs for a screen's activity. The base class shows a non-cancelable AlertDialog
 * whose message, button labels and listeners come from overridable hooks, taken either from string
 * resources or from caller-supplied strings. A separate private path inflates rating_layout into a
 * plain Dialog and fills its labels from a nested "two_step_rater_v1" / "rater1" map. It also
 * wires a star bar that writes the chosen rating into ratingCount and enables the send button only
 * for a rating above zero. Subclasses supply the title and handleClick; ratingCount is instance
 * state that their click handlers read later.
 */
package com.tellalio.android.argus.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tellalio.android.argus.R;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the basis of the AlertDialog.
 * Other presenters inherit from this one logic than is more specific to their respected alerts (like the custom view for dialogs).
 */
public abstract class DialogPresenter {
    /**
     * Latest star rating rounded to a whole number, starting at 0; each rating-bar change
     * overwrites it, and subclass send handlers read it.
     */
    int ratingCount=0;

    /**
     * Message text for the resource-based showDialog(Screen).
     */
    public abstract String getDialogTitle(Context context);

    /**
     * Called last in initFields, once the layout's views are found, labelled and the rating
     * listener is set. Implementations attach their own click behaviour to sendbtn and
     * remindMeLater.
     */
    public abstract void handleClick(Dialog dialog, Context context, Map<String, Object> raterDataMap, TechnicalSupportPresenter.Screen mScreen, Button sendbtn, TextView remindMeLater);

    /**
     * The listeners come from getPositiveListener and getNegativeListener, which return null in
     * this class, so only subclass overrides make the buttons do more than close the dialog.
     */
    public void showDialog(TechnicalSupportPresenter.Screen screen) {
        final Activity context = screen.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(getDialogTitle(context))
                .setPositiveButton(getDialogPositiveLabel(context), getPositiveListener(screen))
                .setNegativeButton(getDialogNegativeLabel(context), getNegativeListener(screen));
        builder.create().show();
    }

    /**
     * The positive button is labelled with leftbtn and the negative with rightbtn. The title goes
     * through the three-argument getDialogTitle, so subclasses can capture raterDataMap at build
     * time.
     */
    public void showDialog(TechnicalSupportPresenter.Screen screen, String dialogtitle, String rightbtn, String leftbtn, Map<String, Object> raterDataMap) {
        final Activity context = screen.getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(getDialogTitle(context, dialogtitle, raterDataMap))
                .setPositiveButton(getDialogPositiveLabel(leftbtn), getPositiveListener(screen))
                .setNegativeButton(getDialogNegativeLabel(rightbtn), getNegativeListener(screen));
        builder.create().show();
    }

    /**
     * Default labels from the action_no / action_yes resources; subclasses override them with
     * their own strings.
     */
    public String getDialogNegativeLabel(Context context) {
        return context.getString(R.string.action_no);
    }

    public String getDialogPositiveLabel(Context context) {
        return context.getString(R.string.action_yes);
    }

    /**
     * Returns the caller's title unchanged; the map is passed only so overrides can use it.
     */
    public String getDialogTitle(Context context, String dialogTitle, Map<String, Object> raterDataMap) {
        return dialogTitle;
    }

    /**
     * Reads raterDataMap["two_step_rater_v1"]["rater1"] for the four texts; if the map, outer key
     * or "rater1" is absent, all stay empty strings. The nested values must be HashMaps holding
     * non-null text, text2, leftButtonText and rightButtonText, or the cast or toString() throws.
     */
    private void showDialog(final Context context, TechnicalSupportPresenter.Screen mScreen, Map<String, Object> raterDataMap) {
        String leftbtn = "";
        String rightbtn = "";
        String text = "";
        String text2 = "";
        if (raterDataMap != null) {

            if (raterDataMap != null && raterDataMap.containsKey("two_step_rater_v1")) {
                HashMap<String, Object> twoStepRaterMap = (HashMap) raterDataMap.get(
                        "two_step_rater_v1");
                if (twoStepRaterMap.containsKey("rater1")) {
                    HashMap<String, Object> raterMap = (HashMap) twoStepRaterMap.get("rater1");
                    text = raterMap.get("text").toString();
                    text2 = raterMap.get("text2").toString();
                    leftbtn = raterMap.get("leftButtonText").toString();
                    rightbtn = raterMap.get("rightButtonText").toString();
                }
            }
        }
        // creating the Dialog Box
        Dialog dialog = showDialog(context);
        initFields(dialog, context, raterDataMap, text, text2, leftbtn, rightbtn, mScreen);
    }

    /**
     * The context is cast to Activity, so it must be one. The dialog is shown only while the
     * activity is not finishing, but it is returned either way, so initFields still configures it.
     */
    private Dialog showDialog(final Context context) {
        // creating the Dialog Box
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.rating_layout);
        dialog.setCancelable(false);
        // Keeps the soft keyboard hidden while the rating dialog is up.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (!((Activity) context).isFinishing())
            dialog.show();
        return dialog;
    }

    /**
     * azbText and azbText2 are the rater1 "text" and "text2" values; leftbtn labels the send
     * button and rightbtn the remind-me-later view.
     */
    private void initFields(Dialog dialog, Context context, Map<String, Object> raterDataMap, String azbText, String azbText2, String leftbtn, String rightbtn, TechnicalSupportPresenter.Screen mScreen) {

        Button sendbtn;
        TextView remindMeLater;
        TextView experienceText;
        SimpleRatingBar ratingBar;
        TextView ratingText, txtRatingValue;

        // initializing the views of the dialog box
        sendbtn = (Button) dialog.findViewById(R.id.sendbtn);
        remindMeLater = (TextView) dialog.findViewById(R.id.remindMeLater);
        experienceText = (TextView) dialog.findViewById(R.id.experienceText);
        ratingText = (TextView) dialog.findViewById(R.id.ratingText);
        txtRatingValue = (TextView) dialog.findViewById(R.id.txtRatingValue);
        ratingBar = (SimpleRatingBar) dialog.findViewById(R.id.ratingBar);
        // A step of 1 makes the bar report whole stars, so Math.round below maps directly to
        // counts 1 to 5.
        ratingBar.setStepSize(1f);
        // The feedback message stays hidden until a rating above zero is chosen.
        txtRatingValue.setVisibility(View.INVISIBLE);
        // Each change recomputes ratingCount and the message. For example, rating 3.0 gives
        // ratingCount 3, the works_well text, and an enabled send button with the
        // rounded_workout_blue background.
        ratingBar.setOnRatingBarChangeListener((simpleRatingBar, rating, fromUser) -> {
            String customMessage = "";
            ratingCount = Math.round(rating);
            switch (ratingCount) {
                case 1:

                    customMessage = context.getString(R.string.not_what_expected);
                    break;

                case 2:

                    customMessage = context.getString(R.string.could_be_better);
                    break;

                case 3:

                    customMessage = context.getString(R.string.works_well);
                    break;

                case 4:

                    customMessage = context.getString(R.string.great_app);
                    break;

                case 5:

                    customMessage = context.getString(R.string.fantastic);
                    break;
                // Counts outside 1 to 5, including 0, get the fantastic text; for 0 it is set but
                // stays invisible.
                default:
                    customMessage = context.getString(R.string.fantastic);
                    break;

            }

            // Resets to the disabled, faded state first, so going back to 0 stars disables sending
            // again.
            sendbtn.setClickable(false);
            sendbtn.setEnabled(false);
            txtRatingValue.setVisibility(View.INVISIBLE);
            sendbtn.setBackgroundResource(R.drawable.rounded_faded_blue);

            if (ratingCount > 0) {

                sendbtn.setClickable(true);
                sendbtn.setEnabled(true);
                txtRatingValue.setVisibility(View.VISIBLE);
                sendbtn.setBackgroundResource(R.drawable.rounded_workout_blue);

            }

            txtRatingValue.setText(customMessage);
        });
        // Labels are set only when a map is given; with a null map the layout's own texts remain.
        // With a map but no rater1 entry, they become empty strings.
        if (raterDataMap != null) {

            // setting all the labels from the received map
            remindMeLater.setText(rightbtn);
            sendbtn.setText(leftbtn);
            experienceText.setText(azbText);
            ratingText.setText(azbText2);

        }

        // Runs after labels and the rating listener are in place, so handleClick works on fully
        // set-up views.
        DialogPresenter.this.handleClick(dialog, context, raterDataMap, mScreen, sendbtn, remindMeLater);

    }

    /**
     * Default null listeners; subclasses return real ones to act on button clicks.
     */
    public DialogInterface.OnClickListener getPositiveListener(TechnicalSupportPresenter.Screen screen) {
        return null;
    }

    public DialogInterface.OnClickListener getNegativeListener(TechnicalSupportPresenter.Screen screen) {
        return null;
    }

    /**
     * Pass-through labels used by the string-based showDialog; subclasses may override them.
     */
    public String getDialogNegativeLabel(String negativeTitle) {
        return negativeTitle;
    }

    public String getDialogPositiveLabel(String positiveTitle) {
        return positiveTitle;
    }
}
