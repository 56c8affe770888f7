/*
 * Works out a subscription duration for a purchased product id and sends the resulting receipt to
 * the server. updateReceiptToServer first stores the receipt string as the pending receipt. It
 * then uploads the receipt when a user is logged in, or asks the user to sign in, and only a
 * successful upload clears the stored copy. getDuration compares the purchased id with the monthly
 * and yearly ids configured in AZB, falling back to two built-in ids. The server call reports back
 * through the PremiumCallbackInterface.
 */
package com.tellalio.android.argus.premium;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UpdateReceipt;
import com.tellalio.android.argus.api.model.WorkoutPlanUpdateSubscribedReceiptModel;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanUpdateSubscribedReceiptRequest;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class PremiumReceiptUploader {
    private static final String LOG_TAG = PremiumReceiptUploader.class.getSimpleName();
    private static final String RECEIPT_TYPE = "com.fitnessbuddy.premium";
    /**
     * Base value multiplied by a period count in getDuration: 86400 * 31 = 2,678,400 for monthly
     * and 86400 * 365 = 31,536,000 for yearly.
     */
    private static final Long DURATION = (86400L);
    private static final int MONTHLY_PERIOD = 31;
    private static int YEARLY_PERIOD = 365;
    /**
     * Key under which the map from AZB.GetProductIds holds a comma-separated id list.
     */
    private static String PRODUCTIDS ="productIds";

    /**
     * The context must be an Activity, since every branch casts it.
     */
    public static void updateReceiptToServer(final Context context, String productId, String token,
                                             final PremiumCallbackInterface callbackInterface) {
        long duration = getDuration(productId);
        UpdateReceipt receipt = new UpdateReceipt(duration, RECEIPT_TYPE, productId, token);
        // Saved before the login check, so the receipt stays stored when the user is logged out or
        // the upload fails; only the success callback clears it.
        PremiumPurchaseActivity.setPendingReceipt(context, receipt.toString());
        if (SessionController.isUserLoggedIn()) {
            API.getInstance().asyncCallRequest(
                    new WorkoutPlanUpdateSubscribedReceiptRequest(receipt.toString()),
                    new API.OnAPIAsyncResponse<WorkoutPlanUpdateSubscribedReceiptModel>() {
                        @Override
                        public void onAPIRequestSuccess(APIRequest<WorkoutPlanUpdateSubscribedReceiptModel> request,
                                                        WorkoutPlanUpdateSubscribedReceiptModel response) {
                            // If the activity is finishing, the pending receipt stays stored but
                            // PostPremiumActivity still starts. An exception here skips the rest
                            // of the block, yet success() below sits outside the try and is still
                            // called.
                            try {
                                if (ContextUtils.isNotFinishing((Activity) context)) {
                                    PremiumPurchaseActivity.setPendingReceipt(context, null);
                                }
                                PostPremiumActivity.start(context);
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "Exception in handling onAPIRequestSuccess - updateReceiptToServer ", e);
                            }
                            callbackInterface.success();
                        }

                        @Override
                        public void onAPIRequestFailure(APIRequest<WorkoutPlanUpdateSubscribedReceiptModel> request,
                                                        APIException exception) {
                            try {
                                // The log entry and error dialog are skipped for a finishing
                                // activity; failure() is reported either way.
                                if (ContextUtils.isNotFinishing((Activity) context)) {
                                    Log.e(LOG_TAG, "onAPIRequestFailure while using WorkoutPlanUpdateSubscribedReceiptRequest : ", exception);
                                    DialogUtils dialogUtils = new DialogUtils(context);
                                    dialogUtils.showAlertDialog(context.getString(R.string.errorTitle), context.getString(R.string.errorMessage), context);
                                }
                            } catch (Exception exc) {
                                Log.e(LOG_TAG, "Exception inside updateReceiptToServer : onAPIRequestFailure ", exc);
                            }
                            callbackInterface.failure();
                        }
                    });
        } else {
            // Nothing is shown for a gone or finishing activity, and the pending receipt stays
            // saved.
            if (ContextUtils.isGoneOrFinishing((Activity) context)) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The dialog cannot be cancelled, so its only exit is the button that opens
            // AuthenticationActivity with the overlay parameter.
            builder.setCancelable(false).setTitle(R.string.purchase_activate_title)
                    .setMessage(R.string.purchase_activate_text).
                    setPositiveButton(R.string.purchase_activate_button_title, (dialog, which) -> {
                        if ("CM".toLowerCase().startsWith("ihr")) {
                            new IHRPreferencesImpl().setActivateAccount(true);
                        }
                        AuthenticationActivity.start(context, AuthenticationActivity.Params.SHOW_OVERLAY);
                    }).create().show();
        }
    }

    /**
     * Returns 86400 times 31 when productId starts with the monthly id and 86400 times 365 when it
     * starts with the yearly id, ignoring case. The monthly id is checked first, and an id
     * matching neither returns 0. With the built-in ids,
     * "com.fitnessbuddy.premium.caloriesbuddy.1y.40usd.int" returns 31,536,000. productId must be
     * non-null, since toLowerCase is called on it.
     */
    public static long getDuration(String productId) {
        ArrayList<String> productIds = new ArrayList<>();
        HashMap<String,String> prdcts =AZB.GetProductIds();
        // AZB answers an empty map while no product ids are set: the default ids are used then.
        if(prdcts!=null && prdcts.containsKey(PRODUCTIDS)) {
            // A list "a,b,c" gives monthly a and yearly b, and entries past the second are
            // ignored. A single entry sets only the monthly id.
            String[] productArray = prdcts.get(PRODUCTIDS).split(",");
            if (productArray.length > 1) {
                String PRODUCT_ID_MONTHLY = productArray[0];
                String PRODUCT_ID_YEARLY = productArray[1];
                productIds.add(PRODUCT_ID_MONTHLY);
                productIds.add(PRODUCT_ID_YEARLY);
            } else {
                String PRODUCT_ID_MONTHLY = productArray[0];
                productIds.add(PRODUCT_ID_MONTHLY);
            }
        }
        else {
            String PRODUCT_ID_MONTHLY = "com.fitnessbuddy.premium.caloriesbuddy.1m.10usd.int";
            String PRODUCT_ID_YEARLY = "com.fitnessbuddy.premium.caloriesbuddy.1y.40usd.int";
            productIds.add(PRODUCT_ID_MONTHLY);
            productIds.add(PRODUCT_ID_YEARLY);
        }
        if (productId.toLowerCase().startsWith(productIds.get(0).toLowerCase())) {
            return DURATION * MONTHLY_PERIOD;
        } else if (productId.toLowerCase().startsWith(productIds.get(1).toLowerCase())) {
            return DURATION * YEARLY_PERIOD;
        }
        return 0L;
    }

}
