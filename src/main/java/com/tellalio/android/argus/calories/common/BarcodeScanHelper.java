/*
 * Looks up a scanned barcode through the API and opens the next screen for the result. The host
 * activity forwards its onActivityResult here, and that hands any scanned text to
 * parseBarcodeScanResult, which sends an asynchronous match request. A match opens
 * EditEntryActivity for the found food. A 404 failure opens MatchBarCodeActivity with the barcode,
 * adding a "removeNoMatch" flag when showReceipe is false. Any other failure is logged and shown
 * as an alert. Both callbacks record a CleverTap barcode event, but only while the activity is not
 * finishing.
 */
package com.tellalio.android.argus.calories.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.CaloriesBarCodeMatchRequest;
import com.tellalio.android.argus.calories.activity.EditEntryActivity;
import com.tellalio.android.argus.calories.activity.MatchBarCodeActivity;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class BarcodeScanHelper {

    private final static String LOG_TAG = "BarcodeScanHelper";

    /**
     * Host activity that launches the follow-up screens and owns the error dialog; each callback
     * checks that it is not finishing before using it.
     */
    private final Activity activity;

    /**
     * When false, the no-match screen is opened with an extra "removeNoMatch" flag set to true.
     */
    private final boolean showReceipe;

    /**
     * Same as the two-argument form with showReceipe set to false.
     */
    public BarcodeScanHelper(Activity activity) {
        this(activity, false);
    }

    public BarcodeScanHelper(Activity activity, boolean showReceipe) {
        this.activity = activity;
        this.showReceipe = showReceipe;
    }

    /**
     * Ignores results for any other request code; a null parse result or null contents, as when
     * the scan is cancelled, ends here without sending a request.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scanResult != null) {
                String param = scanResult.getContents();
                if (param != null) {
                    parseBarcodeScanResult(param);
                }
            }
        }
    }

    /**
     * The request runs asynchronously, so by the time a callback runs the activity may be closing;
     * that is why each callback checks it again.
     */
    void parseBarcodeScanResult(final String scannedBarcode) {
        // One logger instance is shared by the success and failure callbacks of this single
        // request.
        final CleverTapEventsLogger cleverTapEventsHelper = new CleverTapEventsLogger();

        API.getInstance().asyncCallRequest(new CaloriesBarCodeMatchRequest(scannedBarcode), new API.OnAPIAsyncResponse<FoodSearchData>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<FoodSearchData> request, FoodSearchData response) {
                try {
                    // A finishing activity must not start new screens, so the success event is
                    // also skipped in that case.
                    if (ContextUtils.isNotFinishing(activity)) {
                        Intent intent = new Intent(activity, EditEntryActivity.class);
                        intent.putExtra("type", "food");
                        intent.putExtra("id", response.getId());
                        // Request code 1011 is used for both follow-up screens, so the host's
                        // onActivityResult receives their results under the same code.
                        activity.startActivityForResult(intent, 1011);
                        cleverTapEventsHelper.logCalorieBarCodeEvent(true);
                    }
                } catch (Exception e) {
                    com.tellalio.android.argus.utils.Log.e(LOG_TAG, "Exception while handling success response: ", e);
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<FoodSearchData> request, APIException apiException) {
                try {
                    if (ContextUtils.isNotFinishing(activity)) {
                        // A 404 is detected by searching the exception's string form; the two 404
                        // branches differ only in the "removeNoMatch" extra.
                        if (apiException.toString().contains("404") && showReceipe) {
                            // open match activity
                            Intent intent = new Intent(activity, MatchBarCodeActivity.class);
                            intent.putExtra("barcode", scannedBarcode);
                            activity.startActivityForResult(intent, 1011);
                        } else if (apiException.toString().contains("404") && !showReceipe) {
                            Intent intent = new Intent(activity, MatchBarCodeActivity.class);
                            intent.putExtra("barcode", scannedBarcode);
                            intent.putExtra("removeNoMatch", true);
                            activity.startActivityForResult(intent, 1011);

                        } else {
                            // Failures other than 404 are logged and then reported to the user in
                            // a dialog.
                            com.tellalio.android.argus.utils.Log.e(LOG_TAG, "EXCEPTION COUNTER :", apiException);
                            showErrorMessage();
                        }
                    } else {
                        // The activity is finishing, so the failure is only logged and no dialog
                        // is built.
                        com.tellalio.android.argus.utils.Log.e(LOG_TAG, "EXCEPTION COUNTER :", apiException);
                    }

                    // The failure event is logged on every failure path, including when the
                    // activity is finishing, unless an exception was thrown earlier in the block.
                    cleverTapEventsHelper.logCalorieBarCodeEvent(false);
                } catch (Exception e) {
                    com.tellalio.android.argus.utils.Log.e(LOG_TAG, "Exception while handling barcode failure response: ", e);
                }
            }
        });
    }


    /**
     * Builds a plain alert from string resources; its OK button only cancels the dialog.
     */
    private void showErrorMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.error_title))
                .setMessage(activity.getString(R.string.error_message))
                .setPositiveButton(activity.getString(R.string.action_ok), (dialog, which) -> dialog.cancel());
        final AlertDialog alert = builder.create();
        alert.show();
    }

}
