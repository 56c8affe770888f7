/*
 * Activity that offers one subscription and runs the in-app billing flow for it. onCreate styles
 * the prompt, loads the product ids and starts a BillingProcessor, whose onBillingInitialized
 * fetches listings into skuDetails when online. A tap on the commit button logs selection events
 * and passes AZB's product id to purchaseProduct. That method records the matching price and
 * currency and subscribes, or opens PremiumPurchaseActivity when there is no id.
 * onProductPurchased stores the receipt, logs Facebook and AppsFlyer purchase events with that
 * price and currency, and uploads the receipt; a successful upload refreshes premium status, and a
 * failed one closes the prompt.
 */
package com.tellalio.android.argus.premium;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.appsflyer.AppsFlyerLib;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.instantheartrate.activity.BasePremiumActivity;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PremiumOutfunnelPrompt extends BasePremiumActivity {
    /**
     * Empty until onBillingInitialized fetches listings while online; purchaseProduct matches the
     * chosen id against it.
     */
    private List<SkuDetails> skuDetails = new ArrayList<>();
    /**
     * Filled in onCreate before billing starts, and passed to the listing lookup in
     * onBillingInitialized.
     */
    private ArrayList<String> mProducts = new ArrayList<>();
    private BillingProcessor mBillingProcessor;
    /**
     * Compared with resultCode in onActivityResult; a match runs the receipt upload instead of
     * handing the result to billing.
     */
    private static final int RESULT_CODE = 1002;
    /**
     * Set in onProductPurchased and read by updateReceiptToServer, so an upload triggered through
     * RESULT_CODE before any purchase sends empty strings.
     */
    private String purchaseReceipt = "";
    /**
     * Holds the purchased product id, set from details.productId.
     */
    private String subscriptionPeriod = "";
    /**
     * Set only when purchaseProduct finds a matching listing; otherwise it keeps its earlier
     * value, empty at first, and that value goes into the purchase events.
     */
    private String mInAppPrice = "";
    private String mInAppCurrency = "";
    private AppEventsLogger mEventsLogger;
    private final static String LOG_TAG = PremiumOutfunnelPrompt.class
            .getSimpleName();
    private static final String FACEBOOK_EVENT_PURCHASE_COMPLETE = "AA_storekitmanager-purchase-complete";
    private static final String FACEBOOK_EVENT_PURCHASE_INITIATED = "AA_storekitmanager-purchase-initiated";
    private static final String FACEBOOK_EVENT_PURCHASE_RESTORE = "AA_storekitmanager-purchase-restore";
    private static final String FACEBOOK_EVENT_PURCHASES = "Purchases";
    private static final String FACEBOOK_EVENT_ADDTOCART = "Add to Cart";
    private String selectionScreen = "OutFunnel";
    private static final String PRODUCT_ID = "productId";
    private static final String PRODUCT_CURRENCY = "currency";
    private static final String PRODUCT_REVENUE = "revenue";
    private static final String PRICE = "Price";
    private static final String CURRENCY = "Currency";
    private static final String DESCRIPTION = "Description";
    private CleverTapEventsLogger cleverTapEventsHelper;
    /**
     * Sent as the Description of the Add to Cart event.
     */
    private static final String RECEIPT_TYPE ="com.fitnessbuddy.premium";
    private static final String IHR ="ihr";
    /**
     * Intent extra key; when its value is true, the prompt closes at once.
     */
    private static String ISPREMIUM = "isPremium";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //finish activity if premium is true
        if(getIntent().getExtras()!=null ){
            // isPremium is a field of BasePremiumActivity. finish() does not return, so the rest
            // of onCreate still runs and the activity closes afterwards.
            isPremium = getIntent().getExtras().getBoolean(ISPREMIUM);
            if(isPremium){
                finish();
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outfunnel_prompt);
        CenteredCustomFontView cross = findViewById(R.id.cross);
        cross.setText(ArgusIconMap.getInstance().get("close"));
        cross.setOnClickListener(v -> {
            finish();
        });
        RelativeLayout relativeLayout = findViewById(R.id.frameView);
        Drawable background = relativeLayout.getBackground();
        // The tint is applied only when the background is a GradientDrawable; any other drawable
        // is left unchanged.
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(ContextCompat.getColor(PremiumOutfunnelPrompt.this,R.color.white));
        }
        Button token = findViewById(R.id.commitbtn);
        Drawable button = token.getBackground();
        if (button instanceof GradientDrawable) {
            ((GradientDrawable) button).setColor(ContextCompat.getColor(PremiumOutfunnelPrompt.this,R.color.blue_color));
        }
        // Loaded before billingProcessorInitiated so that the product list is ready when
        // onBillingInitialized reads it.
        mProducts = getProducts();
        mEventsLogger = AppEventsLogger.newLogger(PremiumOutfunnelPrompt.this);
        cleverTapEventsHelper = new CleverTapEventsLogger();
        billingProcessorInitiated();

        token.setOnClickListener(v -> {

            AppEventsLogger logger = AppEventsLogger.newLogger(PremiumOutfunnelPrompt.this);
            Bundle params = new Bundle();
            params.putString("Selection Screen", selectionScreen);
            logger.logEvent("AA_Application Premium Select", params);
            cleverTapEventsHelper.logPremiumPageEvents("Premium Page Viewed",selectionScreen);

            String productId = "";
            // When AZB has no product id, the empty string makes purchaseProduct fall back to
            // PremiumPurchaseActivity.
            if (AZB.getProductId() != null) {
                productId = AZB.getProductId();
            }
            purchaseProduct(productId);
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The same fullscreen flags are set again in onWindowFocusChanged each time focus returns.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Registered now and once more after 3000 ms through a Handler on the current thread's
        // looper; onPause removes it once.
        PremiumStatusHandler.addPremiumObserver(this);
        // register again after 3 seconds
        new Handler().postDelayed(() -> {
            PremiumStatusHandler.addPremiumObserver(PremiumOutfunnelPrompt.this);
        }, 3000);

    }

    @Override
    protected void onPause() {
        super.onPause();
        PremiumStatusHandler.removePremiumObserver(this);
    }
    /**
     * Example: "" opens PremiumPurchaseActivity. A non-empty id is compared case-insensitively
     * with each listing, and the first match sets the price and currency and logs the initiated
     * event. Add to Cart is then logged and the subscription started whether a listing matched or
     * not, because productId is non-null at this point.
     */
    void purchaseProduct(String productId) {

        if (productId.length() > 0) {

            if (skuDetails != null) {
                for (int i = 0; i < skuDetails.size(); i++) {

                    if (productId.equalsIgnoreCase(skuDetails.get(i).productId)) {

                        mInAppPrice = skuDetails.get(i).priceText;
                        mInAppCurrency = skuDetails.get(i).currency;

                        Bundle params = new Bundle();
                        params.putString(PRODUCT_ID, skuDetails.get(i).productId);
                        mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_INITIATED,
                                params);
                        break;
                    }
                }

                if (productId != null) {
                    Bundle params = new Bundle();
                    params.putString(PRICE, mInAppPrice);
                    params.putString(CURRENCY, mInAppCurrency);
                    params.putString(DESCRIPTION, RECEIPT_TYPE);
                    mEventsLogger.logEvent(FACEBOOK_EVENT_ADDTOCART, params);
                    mBillingProcessor.subscribe(this, productId);
                }
            } else {
                PremiumPurchaseActivity.start(this);
            }
        }
        else {
            PremiumPurchaseActivity.start(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result goes to the billing processor first; super sees it only when billing
        // did not handle it.
        if (resultCode == RESULT_CODE) {
            updateReceiptToServer();
        } else if (!mBillingProcessor.handleActivityResult(requestCode,
                resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The callbacks either refresh the user's premium status or close this prompt.
     */
    private void updateReceiptToServer(){
        PremiumReceiptUploader.updateReceiptToServer(this, subscriptionPeriod, purchaseReceipt, new PremiumCallbackInterface() {
            @Override
            public void success() {
                refreshUserStatus(PremiumOutfunnelPrompt.this);
            }
            @Override
            public void failure() {
                finish();
            }
        });

    }
    private void billingProcessorInitiated(){
        mBillingProcessor = new BillingProcessor(PremiumOutfunnelPrompt.this,
                "YOUR_BASE64_ENCODED_PUBLIC_KEY",
                new BillingProcessor.IBillingHandler() {
                    @Override
                    public void onProductPurchased(String productId,
                                                   TransactionDetails details) {
                        // Both fields are set before updateReceiptToServer at the end of this
                        // callback reads them.
                        purchaseReceipt = details.purchaseInfo.responseData;
                        subscriptionPeriod = details.productId;

                        Bundle params = new Bundle();
                        params.putString(PRICE, mInAppPrice);
                        params.putString(CURRENCY, mInAppCurrency);
                        mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASES,
                                params);

                        Bundle extraparams = new Bundle();
                        extraparams.putString(PRODUCT_CURRENCY, mInAppCurrency);
                        extraparams.putString(PRODUCT_ID, details.productId);
                        extraparams.putString(PRODUCT_REVENUE, mInAppPrice);

                        mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_COMPLETE,
                                extraparams);

                        Map<String, Object> eventValue = new HashMap<>();
                        eventValue.put("af_content_type", "subscription");
                        eventValue.put("af_revenue", mInAppPrice);
                        eventValue.put("af_currency", mInAppCurrency);

                        // The AppsFlyer content id, receipt id and date are added only when the
                        // purchase data has them; type, revenue and currency are always sent.
                        if(details.purchaseInfo.purchaseData.productId!=null){
                            eventValue.put("af_content_id",details.purchaseInfo.purchaseData.productId);
                        }
                        if(details.purchaseInfo.purchaseData.orderId!=null) {
                            eventValue.put("af_receipt_id",details.purchaseInfo.purchaseData.orderId);
                        }
                        if(details.purchaseInfo.purchaseData.purchaseTime != null) {
                            eventValue.put("af_date_a",details.purchaseInfo.purchaseData.purchaseTime);
                        }
                        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(),"af_purchase", eventValue);

                        updateReceiptToServer();
                    }

                    @Override
                    public void onPurchaseHistoryRestored() {
                        // Restoring only logs the owned products and subscriptions and records a
                        // restore event; no receipt is uploaded here.
                        for (String sku : mBillingProcessor.listOwnedProducts()) {
                            Log.d(LOG_TAG, "Owned Managed Product: " + sku);
                        }
                        for (String sku : mBillingProcessor.listOwnedSubscriptions()) {
                            Log.d(LOG_TAG, "Owned Subscription: " + sku);
                        }
                        mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_RESTORE);

                    }

                    @Override
                    public void onBillingError(int errorCode, Throwable error) {
                        // The error toast is posted through runOnUiThread so it is shown on the
                        // main thread; errors without a throwable show nothing.
                        if (error != null) {
                            Runnable show_toast = () -> {
                                Toast errToast = ToastUtils
                                        .makeInfoToast(PremiumOutfunnelPrompt.this,
                                                "Error during subscription:",
                                                Toast.LENGTH_LONG);
                                errToast.show();
                            };
                            runOnUiThread(show_toast);
                            Log.e(LOG_TAG, "Payment error", error);
                        }
                    }

                    @Override
                    public void onBillingInitialized() {
                        // While offline, skuDetails stays empty, so a later purchase finds no
                        // price and still subscribes.
                        if (InternetReachabilityManager.isOnline()) {
                            skuDetails = mBillingProcessor.getSubscriptionListingDetails(mProducts);
                        }
                    }

                });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released and nulled only once, since the null check skips later calls.
        if (mBillingProcessor != null) {
            mBillingProcessor.release();
            mBillingProcessor = null;
        }
    }

}
