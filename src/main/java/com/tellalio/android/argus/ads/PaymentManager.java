/*
 * Connects subscription purchases through the anjlab BillingProcessor to a host
 * DisposableActivity, and uploads the resulting receipt to the app's API. The constructor
 * registers two lifecycle observers: ON_CREATE builds the product list and the billing processor,
 * and ON_DESTROY releases both. purchaseProduct logs analytics events and starts a subscription.
 * BillingHandler.onProductPurchased then stores the receipt and product id, logs completion events
 * to Facebook, CleverTap and AppsFlyer, and calls updateReceiptToServer. inAppPrice and
 * inAppCurrency are set when a purchase is initiated and read by every later event log, so
 * initiation logging must run before completion logging.
 */
package com.tellalio.android.argus.ads;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.appsflyer.AppsFlyerLib;
import com.tellalio.android.argus.TellalioEventBus;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UpdateReceipt;
import com.tellalio.android.argus.api.model.WorkoutPlanUpdateSubscribedReceiptModel;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanUpdateSubscribedReceiptRequest;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.premium.PremiumReceiptUploader;
import com.tellalio.android.argus.premium.ProductSuffix;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.datetime.DateUtils;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;
import com.facebook.appevents.AppEventsLogger;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PaymentManager {
    private DialogUtils dialogUtils;
    private BillingProcessor billingProcessor;
    /**
     * Static, so every new PaymentManager replaces the logger that all instances share.
     */
    private static CleverTapEventsLogger cleverTapEventsLogger;
    private DisposableActivity activity;
    /**
     * Filled by onBillingInitialized; it stays empty until billing is ready and the device is
     * online.
     */
    private List<SkuDetails> skuDetails = new ArrayList<>();
    /**
     * Filled once by setupProducts; it holds one or two store product ids.
     */
    private ArrayList<String> products = new ArrayList<>();
    private AppEventsLogger eventsLogger;
    /**
     * A result code equal to this value makes onActivityResult upload the stored receipt instead
     * of passing the result to the billing processor.
     */
    private static final int RESULT_CODE = 1002;
    private static final String LOG_TAG = "PaymentManager";
    private static final String PRODUCT_CURRENCY = "currency";
    /**
     * Used both as the receipt type sent to the server and as the Description of the Add to Cart
     * event.
     */
    private static final String RECEIPT_TYPE = "com.fitnessbuddy.premium";
    /**
     * Both stay empty strings until onProductPurchased sets them from the transaction.
     */
    private String purchaseReceipt = "";
    private String subscriptionPeriod = "";
    private static final String PRICE = "Price";
    private static final String CURRENCY = "Currency";
    private static final String PRODUCT_ID = "productId";
    private static final String PRODUCT_REVENUE = "revenue";
    private static final String DESCRIPTION = "Description";
    /**
     * Set from the matched SkuDetails when a purchase is initiated; if no listing matched, events
     * report 0.0 and an empty currency.
     */
    private Double inAppPrice = 0d;
    private String inAppCurrency = "";

    /**
     * Kept as fields so release removes the exact instances that the constructor added.
     */
    private final CleanupLifecycleObserver cleanupLifecycleObserver = new CleanupLifecycleObserver();
    private final InitializationLifecycleObserver initializationLifecycleObserver = new InitializationLifecycleObserver();
    private static final String FACEBOOK_EVENT_PURCHASE_COMPLETE = "AA_storekitmanager-purchase-complete";
    private static final String FACEBOOK_EVENT_PURCHASE_RESTORE = "AA_storekitmanager-purchase-restore";
    private static final String FACEBOOK_EVENT_PURCHASE_INITIATED = "AA_storekitmanager-purchase-initiated";
    private static final String FACEBOOK_EVENT_PURCHASES = "Purchases";
    private static final String FACEBOOK_EVENT_ADDTOCART = "Add to Cart";
    /**
     * Created only in onProductPurchased when a referral code is present; every dismissal first
     * checks for null and isShowing.
     */
    private ProgressDialog loading;
    private String referralCode;
    private IHRPreferences healthProgramPrefs;
    private SharedPreferences premiumPurchasePrefs;

    /**
     * Preference key holding a stored time in epoch milliseconds; 0 means no time was ever stored.
     */
    private static final String OPENEDTIMEFORTRAILPOPUP = "currentOpenedTimeTrialPopup";
    private static final String SHARED_PREFERENCES_NAME = "PremiumPurchaseActivity";
    private static final String IHR = "ihr";

    /**
     * Adding an observer to a Lifecycle brings it up to the current state, so init runs at
     * ON_CREATE, or at once if the activity is already created.
     */
    public PaymentManager(DisposableActivity activity) {
        this.activity = activity;
        Lifecycle lifecycle = activity.getLifecycle();
        lifecycle.addObserver(cleanupLifecycleObserver);
        lifecycle.addObserver(initializationLifecycleObserver);
        eventsLogger = AppEventsLogger.newLogger(activity);
        cleverTapEventsLogger = new CleverTapEventsLogger();
        dialogUtils = new DialogUtils(activity);
        healthProgramPrefs = new IHRPreferencesImpl();
        premiumPurchasePrefs = activity.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Invoked through InitializationLifecycleObserver. Products are set up before the processor is
     * built because onBillingInitialized reads the products list.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void init() {
        setupProducts();
        billingProcessor = new BillingProcessor(activity, "YOUR_GOOGLE_PLAY_LICENSE_KEY",
                new BillingHandler());
    }

    /**
     * The host activity must forward its results here, or purchase results never reach the billing
     * processor.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CODE) {
            updateReceiptToServer();
        } else if (isBillingProcessorInitialized() && !billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            Log.e("unable to handle");
        }
    }

    /**
     * Uploads the purchase receipt to the server
     */
    private void updateReceiptToServer() {
        // subscriptionPeriod holds the purchased product id, so the duration is derived from that
        // id.
        long duration = PremiumReceiptUploader.getDuration(subscriptionPeriod);
        UpdateReceipt updateReceipt = new UpdateReceipt(duration, RECEIPT_TYPE, subscriptionPeriod, purchaseReceipt);

        // The receipt is stored as pending before any network call, so it survives a failed upload
        // or a missing login; only onPremiumBuySuccess clears it.
        PremiumPurchaseActivity.setPendingReceipt(activity, updateReceipt.toString());
        // A logged-out user gets the activation dialog instead, and the receipt stays pending.
        if (SessionController.isUserLoggedIn()) {
            API.getInstance().asyncCallRequest(
                    new WorkoutPlanUpdateSubscribedReceiptRequest(updateReceipt.toString()),
                    new API.OnAPIAsyncResponse<WorkoutPlanUpdateSubscribedReceiptModel>() {
                        @Override
                        public void onAPIRequestSuccess(final APIRequest<WorkoutPlanUpdateSubscribedReceiptModel> request, final WorkoutPlanUpdateSubscribedReceiptModel object) {
                            onPremiumBuySuccess();
                        }

                        @Override
                        public void onAPIRequestFailure(final APIRequest<WorkoutPlanUpdateSubscribedReceiptModel> request, final APIException exception) {
                            onReciptUploadFailure(exception);
                        }
                    });
        } else {
            showAuthenticateDialog();
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through its button. That button marks the
     * account for activation in preferences before opening authentication with the overlay.
     */
    private void showAuthenticateDialog() {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(R.string.purchase_activate_title)
                .setMessage(R.string.purchase_activate_text)
                .setPositiveButton(R.string.purchase_activate_button_title, (dialog, which) -> {
                    if (healthProgramPrefs != null) {
                        healthProgramPrefs.setActivateAccount(true);
                    }
                    AuthenticationActivity.start(activity, AuthenticationActivity.Params.SHOW_OVERLAY);
                })
                .create()
                .show();
    }

    private void onReciptUploadFailure(APIException exception) {
        // The dialog is wrapped so that an exception while showing it still lets the spinner be
        // dismissed and the activity restarted.
        try {
            Log.e(LOG_TAG, "onAPIRequestFailure while using WorkoutPlanUpdateSubscribedReceiptRequest : ", exception);
            showFailureDialog();
        } catch (Exception pException) {
            Log.e(LOG_TAG, "Exception inside updateReceiptToServer : onAPIRequestFailure ", pException);
        }
        if (loading != null && loading.isShowing()){
            loading.dismiss();
        }
        // Restarting reloads the host screen; after release the activity is null and this does
        // nothing.
        restartActivity();
    }

    private void showFailureDialog() {
        // Dismisses any purchase spinner first so the error alert is not shown beneath it.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        dialogUtils.showAlertDialog(activity.getString(R.string.errorTitle),
                activity.getString(R.string.errorMessage), activity);
    }

    private void onPremiumBuySuccess() {
        try {
            // Passing null clears the pending receipt, because the server has accepted it.
            PremiumPurchaseActivity.setPendingReceipt(activity, null);
            //Receipt Updation Done Successfully..
            Log.i(LOG_TAG, "Recipt updation done successfully.");
            PremiumStatusHandler premiumStatusHandler = new PremiumStatusHandler();
            // Re-fetches the premium status before leaving the purchase screen; the subscription
            // is tied to the activity's destruction through disposeOnDestroy.
            Disposable disposable = premiumStatusHandler
                    .checkAndSetUserStatus()
                    .subscribe((premiumStatus, throwable) -> {
                        // With a referral code, the spinner is dismissed and a premium-success
                        // event is posted, and the host stays open. Without one, the post-purchase
                        // screen starts and the host restarts.
                        if (referralCode != null && referralCode.length() > 0) {
                            if (loading != null && loading.isShowing()) {
                                loading.dismiss();
                            }
                            TellalioEventBus.premiumSuccessRequested(activity);
                            return;
                        } else {
                            PostPremiumActivity.start(activity);
                            restartActivity();
                        }
                        if (throwable != null) {
                            Log.e("PaymentManager", throwable);
                        }
                    });
            activity.disposeOnDestroy(disposable);
        } catch (Exception pException) {
            Log.e("PaymentManager", pException);
        }
    }

    /**
     * A null id opens the premium purchase screen instead, and an empty id does nothing. A
     * non-empty id is logged even when the subscribe call is skipped because the activity is
     * finishing or billing is not ready.
     */
    public void purchaseProduct(final String productId, String referralCode) {
        this.referralCode = referralCode;
        if (productId != null) {
            if (productId.length() > 0) {
                // Must run first: it sets inAppPrice and inAppCurrency, which
                // logPurchaseProductEvent reads next.
                logFacebookCTPurchaseInitiatedEvent(productId);
                logPurchaseProductEvent();
                if (ContextUtils.isNotFinishing(activity) && isBillingProcessorInitialized()) {
                    billingProcessor.subscribe(activity, productId);
                }
            }
        } else {
            if (ContextUtils.isNotFinishing(activity))
                PremiumPurchaseActivity.start(activity);
        }
    }

    private boolean isBillingProcessorInitialized() {
        return billingProcessor != null && billingProcessor.isInitialized();
    }

    /**
     * Walks the cached listings and logs the first match by case-insensitive id. When an entry
     * does not match and the store can be queried, it fetches that single product's listing and
     * logs it. For example, with cached [monthly, yearly] and a yearly id, entry 0 misses, so the
     * yearly listing is fetched and logged; the list then becomes that one-item result and the
     * loop ends at i=1. An empty cache logs nothing.
     */
    private void logFacebookCTPurchaseInitiatedEvent(String productId) {
        List<SkuDetails> skuDetails = this.skuDetails;
        if (skuDetails != null) {
            for (int i = 0; i < skuDetails.size(); i++) {
                SkuDetails product = skuDetails.get(i);
                if (productId.equalsIgnoreCase(product.productId)) {
                    logFacebookCTPurchaseInitiatedEvent(product);
                    return;
                } else {
                    if (canGetSkuDetails()) {
                        skuDetails = billingProcessor.getSubscriptionListingDetails(new ArrayList<>(Collections.singletonList(productId)));
                        if (skuDetails == null) {
                            skuDetails = new ArrayList<>();
                        }
                        if (skuDetails.size() > 0) {
                            SkuDetails skuDetail = skuDetails.get(0);
                            logFacebookCTPurchaseInitiatedEvent(skuDetail);
                        }
                    }
                }
            }
        }
    }

    /**
     * Once activity and billingProcessor are nulled, a second call finds both null and does
     * nothing more.
     */
    public void release() {
        if (activity != null) {
            Lifecycle lifecycle = activity.getLifecycle();
            lifecycle.removeObserver(cleanupLifecycleObserver);
            lifecycle.removeObserver(initializationLifecycleObserver);
        }
        activity = null;
        if (billingProcessor != null) {
            billingProcessor.release();
            billingProcessor = null;
        }
    }

    //FaceBook Events
    private void logPurchaseProductEvent() {
        // Reports the price and currency from the most recent initiated event, falling back to 0.0
        // and an empty string.
        Bundle parameters = new Bundle();
        parameters.putString(PRICE, this.inAppPrice.toString());
        parameters.putString(CURRENCY, this.inAppCurrency);
        parameters.putString(DESCRIPTION, RECEIPT_TYPE);
        eventsLogger.logEvent(FACEBOOK_EVENT_ADDTOCART, parameters);
    }

    private void logFacebookCTPurchaseInitiatedEvent(SkuDetails skuDetails) {
        this.inAppPrice = skuDetails.priceValue;
        this.inAppCurrency = skuDetails.currency;
        String productId = skuDetails.productId;
        // A monthly suffix in the id gives "Monthly Premium"; otherwise a yearly suffix gives
        // "Yearly Premium"; any other id also falls back to "Monthly Premium".
        String planName = productId.contains(ProductSuffix.MONTHLY.getStringValue()) ? "Monthly Premium" : productId.contains(ProductSuffix.YEARLY.getStringValue()) ? "Yearly Premium" : "Monthly Premium";
        Bundle bundle = new Bundle();
        bundle.putString(PRODUCT_ID, skuDetails.productId);
        eventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_INITIATED, bundle);
        eventsLogger.logEvent("AA_Application Premium Select");
        cleverTapEventsLogger.logPurchaseInitiatedEvents("Purchase Initiated", planName, skuDetails);
    }

    private void showTrialPopup() {
        // A stored value of 0 means no time was recorded, so nothing is computed. Otherwise the
        // elapsed milliseconds are split into hours and minutes by DateUtils.
        Long openedTime = premiumPurchasePrefs.getLong(OPENEDTIMEFORTRAILPOPUP, 0);
        Long currentTime= new Date().getTime();
        if(openedTime != 0) {
            long difference = currentTime-openedTime;
            int hr = DateUtils.getHours(difference);
            int min = DateUtils.getMinutes(difference);
            is24HourCompleted(hr, min);
        }

    }

    private void callTrialPopup() {
    }

    /**
     * True when the first argument exceeds 23, or equals 23 while the second equals 59. For
     * example, (23, 59) gives true, (23, 58) gives false and (24, 0) gives true.
     */
    private boolean is24HourCompleted(int difference, int hr) {
        return ((difference == 23) && (hr == 59)) || difference > 23;
    }

    private void logFacebookCTPurchaseCompleteEvent(TransactionDetails details) {
        Bundle parameters = new Bundle();
        parameters.putString(PRODUCT_CURRENCY, this.inAppCurrency);
        String productId = details.purchaseInfo.purchaseData.productId;
        parameters.putString(PRODUCT_ID, productId);

        // Keeps the last dot-separated segment that contains "usd". For example,
        // "com.fitnessbuddy.premium.caloriesbuddy.1m.10usd.int" gives "10usd"; it stays empty when
        // no segment matches.
        String[] split = productId.split("\\.");
        String planType = "";
        for (String pType : split) {
            if (pType.contains("usd")) {
                planType = pType;
            }
        }

        // Revenue is 70% of the stored price; a price of 10.0 logs 7.0, and with no matched
        // listing it is 0.0.
        double revenue = this.inAppPrice*0.70;
        parameters.putDouble(PRODUCT_REVENUE, revenue);
        eventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_COMPLETE, parameters);
        cleverTapEventsLogger.logPurchaseCompletedEvents("Purchase Complete", details.productId, this.inAppPrice.toString(), planType, revenue, this.inAppCurrency);
    }

    private void logFacebookPurchaseEvent() {
        Bundle parameters = new Bundle();
        parameters.putString(PRICE, this.inAppPrice.toString());
        parameters.putString(CURRENCY, this.inAppCurrency);
        // Recreates the logger from the activity if the field is null; this needs the activity to
        // be present.
        if (eventsLogger == null) {
            eventsLogger = AppEventsLogger.newLogger(activity);
        }
        eventsLogger.logEvent(FACEBOOK_EVENT_PURCHASES, parameters);
    }

    private void logAppsFlyerEvent(TransactionDetails details) {
        // Uses the same 70% formula as the completion event, so both analytics services report the
        // same revenue.
        Double revenue = this.inAppPrice * 0.70;

        HashMap<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_content_type", "subscription");
        eventValue.put("af_revenue", revenue.toString());
        eventValue.put("af_currency", this.inAppCurrency);

        // Content, receipt and date ids are added only when present; the type, revenue and
        // currency are always sent.
        if (details.purchaseInfo.purchaseData.productId != null) {
            eventValue.put("af_content_id", details.purchaseInfo.purchaseData.productId);
        }
        if (details.purchaseInfo.purchaseData.orderId != null) {
            eventValue.put("af_receipt_id", details.purchaseInfo.purchaseData.orderId);
        }
        if (details.purchaseInfo.purchaseData.purchaseTime != null) {
            eventValue.put("af_date_a", details.purchaseInfo.purchaseData.purchaseTime);
        }

        AppsFlyerLib.getInstance().trackEvent(activity, "af_purchase", eventValue);
    }

    private void setupProducts() {
        // Reads a comma-separated id string; only the first two ids are kept. For example, "a,b,c"
        // adds a and b, and "a" adds only a.
        HashMap<String, String> producIDLookup = AZB.GetProductIds();

        // Skipped when products are already present, so a repeated ON_CREATE does not add
        // duplicates.
        if (products.size() == 0) {

            // AZB answers an empty map while no product ids are set: the built-in ids are used then.
            if (producIDLookup != null && producIDLookup.containsKey("productIds")) {
                String originalProductID = producIDLookup.get("productIds");
                String[] split = originalProductID.split(",");
                if (split.length > 1) {
                    products.add(split[0]);
                    products.add(split[1]);
                } else {
                    products.add(split[0]);
                }
            } else {
                products.add("com.fitnessbuddy.premium.caloriesbuddy.1m.10usd.int");
                products.add("com.fitnessbuddy.premium.caloriesbuddy.1y.40usd.int");
            }
        }
    }

    private void restartActivity() {
        if (activity != null) {
            // Finishes the activity and relaunches it with its own intent. The zero transitions
            // suppress the exit and enter animations, so the reload looks like a refresh.
            activity.finish();
            activity.overridePendingTransition(0, 0);
            activity.startActivity(activity.getIntent());
            activity.overridePendingTransition(0, 0);
        }
    }

    private boolean canGetSkuDetails() {
        // A store query needs a network, a ready billing processor and a live activity; any one
        // missing skips the lookup.
        return InternetReachabilityManager.isOnline() && isBillingProcessorInitialized() && ContextUtils.isNotFinishing(activity);
    }

    /**
     * Receives the billing processor's callbacks and feeds purchases into the logging and upload
     * path.
     */
    private class BillingHandler implements BillingProcessor.IBillingHandler {
        @Override
        public void onProductPurchased(String productId, TransactionDetails details) {
            // The raw response data becomes the receipt, and the product id becomes the period
            // that getDuration reads during upload.
            purchaseReceipt = details.purchaseInfo.responseData;
            subscriptionPeriod = details.purchaseInfo.purchaseData.productId;
            // The events are logged before the upload, so they use the price and currency captured
            // when the purchase was initiated.
            logFacebookPurchaseEvent();
            logFacebookCTPurchaseCompleteEvent(details);
            logAppsFlyerEvent(details);
            updateReceiptToServer();
            // The spinner is built only after the upload has been requested, and only for referral
            // purchases; the success and failure paths dismiss it.
            if (referralCode != null && referralCode.length() > 0) {
                loading = new ProgressDialog(activity);
                loading.setCancelable(true);
                loading.setMessage("loading...");
                loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
        }

        @Override
        public void onPurchaseHistoryRestored() {
            logOnPurchaseHistoryRestored();
        }

        private void logOnPurchaseHistoryRestored() {
            // Owned ids are listed only when billing is ready, but the restore event is logged
            // either way.
            if (isBillingProcessorInitialized()) {
                List<String> listOwnedProducts = billingProcessor.listOwnedProducts();
                for (String purchaseProductId : listOwnedProducts) {
                    //noinspection HardCodedStringLiteral
                    Log.d(LOG_TAG, "Owned Managed Product: " + purchaseProductId);
                }
                List<String> listOwnedSubscriptions = billingProcessor.listOwnedSubscriptions();
                for (String purchaseSubscriptionId : listOwnedSubscriptions) {
                    //noinspection HardCodedStringLiteral
                    Log.d(LOG_TAG, "Owned Subscription: " + purchaseSubscriptionId);
                }
            }
            eventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_RESTORE);
        }

        @Override
        public void onBillingError(int errorCode, Throwable error) {
            // Only a user cancellation checks the trial-popup timer; every error, including a
            // cancellation, is logged with the same message.
            if (errorCode == Constants.BILLING_RESPONSE_RESULT_USER_CANCELED) {
                showTrialPopup();
            }
            Log.e(LOG_TAG, "Failed to initialize billing", error);
        }

        @Override
        public void onBillingInitialized() {
            // Loads listings for every id in products so that initiation logging can find prices
            // locally; a null answer is stored as an empty list.
            if (canGetSkuDetails()) {
                List<SkuDetails> skuDetails = billingProcessor.getSubscriptionListingDetails(products);
                PaymentManager.this.skuDetails = skuDetails==null? new ArrayList<>(): skuDetails;
            }
        }
    }

    /**
     * Routes the host's ON_CREATE to PaymentManager.init.
     */
    private class InitializationLifecycleObserver implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        private void init() {
            PaymentManager.this.init();
        }
    }

    /**
     * Routes the host's ON_DESTROY to release, so the billing processor is freed along with the
     * activity.
     */
    private class CleanupLifecycleObserver implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        private void cleanup() {
            PaymentManager.this.release();
        }
    }
}
