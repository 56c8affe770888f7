/*
 * Shows a vertically paged premium upgrade screen, with one page and one indicator dot per entry
 * from AZB.getSecondTabData(), and runs subscription purchases through the anjlab
 * BillingProcessor. onCreate builds the pager and dots, then creates the billing processor, whose
 * onBillingInitialized loads SKU details for the products list when the device is online.
 * purchaseProduct takes price and currency from those details, logs analytics events and starts
 * the subscription; onProductPurchased then logs Facebook and AppsFlyer purchase events and
 * uploads the stored receipt. Price, currency, receipt and product id live in fields so these
 * separate callbacks can share them.
 */
package com.tellalio.android.instantheartrate.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.ColorUtils;
import com.tellalio.android.argus.events.FBLogEventsHelper;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.premium.PremiumCallbackInterface;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.premium.PremiumReceiptUploader;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Asserts;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.instantheartrate.fragment.GetPremiumHealthBundle;
import com.tellalio.android.instantheartrate.fragment.PlaceholderFragment;
import com.facebook.appevents.AppEventsLogger;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpgradeNewPremiumActivity extends BasePremiumActivity {

    /**
     * One map per pager page; its size sets both the page count and how many indicator dots
     * (view1..viewN) are shown and updated.
     */
    ArrayList<HashMap<String, Object>> secondTabData = null;
    /**
     * Starts empty and is replaced only when billing initializes while online, so until then
     * purchaseProduct finds no matching SKU.
     */
    private List<SkuDetails> skuDetails = new ArrayList<SkuDetails>();

    /**
     * Compared against the result code, not the request code, in onActivityResult to trigger a
     * receipt upload.
     */
    private static final int RESULT_CODE = 1002;
    private static final String RECEIPT_TYPE = "com.fitnessbuddy.premium";

    private static final String FACEBOOK_EVENT_ADDTOCART = "Add to Cart";
    private static final String FACEBOOK_EVENT_PURCHASES = "Purchases";
    private static final String FACEBOOK_EVENT_PURCHASE_INITIATED = "AA_storekitmanager-purchase-initiated";
    private static final String FACEBOOK_EVENT_PURCHASE_COMPLETE = "AA_storekitmanager-purchase-complete";

    private AppEventsLogger mEventsLogger;
    private FBLogEventsHelper mFBLogEventsHelper;
    /**
     * Set by purchaseProduct from the matched SKU and read later by onProductPurchased; if no SKU
     * matched, the previous value (initially empty) is what gets logged.
     */
    private String mInAppPrice = "";
    private String mInAppCurrency = "";

    private BillingProcessor mBillingProcessor;
    /**
     * Filled in onProductPurchased and sent by updateReceiptToServer, which onActivityResult can
     * also call.
     */
    private String purchaseReceipt = "";
    private String subscriptionPeriod = "";
    /**
     * Written by onPageSelected and read by onPageScrollStateChanged to pick which dot to fill.
     */
    private int mFocusedPage = 0;

    public static void start(final Context context,
                             final Integer... intentFlags) {
        // Null guards
        Asserts.assertNotNull("context", context);

        // Every flag passed in the varargs is added to the intent; passing none starts the
        // activity with default flags.
        final Intent intent = new Intent(context, UpgradeNewPremiumActivity.class);

        // Set flags
        for (final Integer flag : intentFlags) {
            intent.addFlags(flag);
        }

        // Start activity
        context.startActivity(intent);
    }

    private static final String PRODUCT_ID = "productId";
    private static final String PRODUCT_REVENUE = "revenue";
    private static final String PRODUCT_CURRENCY = "currency";
    private static final String CURRENCY = "Currency";
    private static final String DESCRIPTION = "Description";
    private static final String PRICE = "Price";

    private static final String LOG_TAG = UpgradeNewPremiumActivity.class.getSimpleName();
    /**
     * Static so the adapter's page callbacks can move the pager; it is reassigned on every
     * onCreate.
     */
    static VerticalViewPager verticalViewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upgradepremium_pagerview);
        CenteredCustomFontView close = (CenteredCustomFontView) findViewById(R.id.cross);
        close.setText(ArgusIconMap.getInstance().get("close"));
        close.setOnClickListener(view -> finish());

        mEventsLogger = AppEventsLogger.newLogger(this);

        mFBLogEventsHelper = new FBLogEventsHelper(this);

        // Set status bar color
        ColorUtils.setStatusBarColor(this, Color.BLACK, Color.WHITE);

        // Get product ids and pager data
        products = getProducts();
        // Must run before initializeViews and the adapter, both of which size themselves from this
        // list.
        secondTabData = AZB.getSecondTabData();


        initializeViews();

        verticalViewPager = (VerticalViewPager) findViewById(R.id.verticalviewpager);

        verticalViewPager.setAdapter(new PageAdapter(getSupportFragmentManager(),secondTabData));

        verticalViewPager.setPageMarginDrawable(new ColorDrawable(
                ContextCompat.getColor(this,android.R.color.holo_green_dark)));

        // Dots are refreshed only on scroll state changes, using the page recorded by the most
        // recent onPageSelected.
        verticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                mFocusedPage = position;
            }

            public void onPageScrollStateChanged(int state) {
                // Dots are numbered from 1 while pages are numbered from 0, so page 2 fills the
                // dot with id view3 and resets every other dot to the empty circle.
                String viewname = "view" + (mFocusedPage + 1);

                if (secondTabData != null) {
                    for (int i = 1; i <= secondTabData.size(); i++) {
                        String tag = "view" + i;
                        // Dot views are found by resource name, so the layout needs ids view1
                        // through viewN for N pages.
                        int id = getResources().getIdentifier(tag, "id", getPackageName());
                        if (viewname.equalsIgnoreCase(tag))
                            findViewById(id).setBackgroundResource(R.drawable.filled_pager_circle);
                        else
                            findViewById(id).setBackgroundResource(R.drawable.view_pager_indicator_circle);

                    }
                }

            }
        });
        // Runs last, after the pager is set up; SKU details arrive later through
        // onBillingInitialized.
        billingProcessorInitiated();
    }

    /**
     * Reveals one indicator dot per page; dots beyond the data size keep whatever visibility the
     * layout gives them.
     */
    private void initializeViews() {
        if (secondTabData != null) {
            for (int i = 1; i <= secondTabData.size(); i++) {
                String tag = "view" + i;
                int id = getResources().getIdentifier(tag, "id", getPackageName());
                findViewById(id).setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied each time focus returns, because dialogs or other windows can bring the
        // navigation bar back.
        if (hasFocus) {
            hideNavigationBar();
        }
    }

    @Override
    protected void onResume() {

        // The translucent status bar flag is added before super.onResume, on every resume rather
        // than only once in onCreate.
        setStatusBarTranslucent(true);

        super.onResume();
    }


    /**
     * An empty productId skips billing and opens PremiumPurchaseActivity instead; the optional
     * Facebook event map is logged first in either case.
     */
    public void purchaseProduct(String productId, HashMap<String, Object> facebookEventlog){

        if (facebookEventlog != null) {
            mFBLogEventsHelper.logEvents(facebookEventlog);
        }
        if (productId.length() > 0) {

            if (skuDetails != null) {
                // Looks up the SKU case-insensitively; on a match it stores price and currency for
                // the completion events and logs the purchase-initiated event, stopping at the
                // first match.
                for (int i = 0; i < skuDetails.size(); i++) {
                    if (productId.equalsIgnoreCase(skuDetails.get(i).productId)) {
                        mInAppPrice = skuDetails.get(i).priceText;
                        mInAppCurrency = skuDetails.get(i).currency;
                        Bundle initiatedParam = new Bundle();
                        initiatedParam.putString(PRODUCT_ID, skuDetails.get(i).productId);
                        mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_INITIATED, initiatedParam);
                        break;
                    }
                }
            }

            // Add to Cart is logged even without a SKU match, then carrying the last known or
            // empty price and currency.
            Bundle fbLogEvent = new Bundle();
            fbLogEvent.putString(PRICE, mInAppPrice);
            fbLogEvent.putString(CURRENCY, mInAppCurrency);
            fbLogEvent.putString(DESCRIPTION, RECEIPT_TYPE);
            mEventsLogger.logEvent(FACEBOOK_EVENT_ADDTOCART , fbLogEvent);

            // The purchase result comes back through onActivityResult and then the handler's
            // onProductPurchased.
            mBillingProcessor.subscribe(this, productId);

        } else {
            PremiumPurchaseActivity.start(this);
        }

    }

    private void billingProcessorInitiated() {
        mBillingProcessor = new BillingProcessor(this,
                "YOUR_GOOGLE_PLAY_LICENSE_KEY",
                new BillingProcessor.IBillingHandler() {
                    @Override
                    public void onProductPurchased(String productId, TransactionDetails details) {
                        // The raw response data becomes the receipt, and the product id is stored
                        // as the subscription period that is uploaded with it.
                        purchaseReceipt = details.purchaseInfo.responseData;
                        subscriptionPeriod = details.productId;
                        Bundle purchaseEvent = new Bundle();
                        purchaseEvent.putString(PRICE, mInAppPrice);
                        purchaseEvent.putString(CURRENCY, mInAppCurrency);
                        mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASES, purchaseEvent);
                        Bundle initiatedParam = new Bundle();
                        initiatedParam.putString(PRODUCT_CURRENCY, mInAppCurrency);
                        initiatedParam.putString(PRODUCT_ID, details.productId);
                        initiatedParam.putString(PRODUCT_REVENUE, mInAppPrice);
                        mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_COMPLETE, initiatedParam);

                        //AppsFlyer purchases event
                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "subscription");
                        eventValue.put(AFInAppEventParameterName.REVENUE, mInAppPrice);
                        eventValue.put(AFInAppEventParameterName.CURRENCY,mInAppCurrency);
                        // Optional order fields are added to the AppsFlyer event only when
                        // present, so absent values are omitted rather than sent as null.
                        if(details.purchaseInfo.purchaseData.productId != null) {
                            eventValue.put(AFInAppEventParameterName.CONTENT_ID, details.purchaseInfo.purchaseData.productId);
                        }
                        if(details.purchaseInfo.purchaseData.orderId != null) {
                            eventValue.put(AFInAppEventParameterName.RECEIPT_ID, details.purchaseInfo.purchaseData.orderId);
                        }
                        if(details.purchaseInfo.purchaseData.purchaseTime != null) {
                            eventValue.put(AFInAppEventParameterName.DATE_A, details.purchaseInfo.purchaseData.purchaseTime);
                        }

                        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), AFInAppEventType.PURCHASE, eventValue);

                        // Uploads only after all analytics events have been sent.
                        updateReceiptToServer();
                    }

                    @Override
                    public void onPurchaseHistoryRestored() {
                        // Only writes owned products and subscriptions to the debug log; no state
                        // changes here.
                        for (String sku : mBillingProcessor.listOwnedProducts())
                            Log.d(LOG_TAG, "Owned Managed Product: " + sku);
                        for (String sku : mBillingProcessor.listOwnedSubscriptions())
                            Log.d(LOG_TAG, "Owned Subscription: " + sku);
                    }

                    @Override
                    public void onBillingError(int errorCode, Throwable error) {
                        // A null Throwable produces no toast or log; the toast is posted to the UI
                        // thread because the callback may arrive off it.
                        if (error != null) {
                            runOnUiThread(() -> ToastUtils.makeInfoToast(UpgradeNewPremiumActivity.this, "Error during subscription:", Toast.LENGTH_LONG).show());
                            Log.e(LOG_TAG, "Payment error", error);
                        }
                    }

                    @Override
                    public void onBillingInitialized() {
                        // When offline, skuDetails stays as it was, so purchases proceed without
                        // price or currency data.
                        if (InternetReachabilityManager.isOnline()) {
                            skuDetails = mBillingProcessor.getSubscriptionListingDetails(products);
                        }
                    }
                });
    }

    /**
     * On success the base class refreshes the user's premium status; on failure the screen simply
     * closes.
     */
    private void updateReceiptToServer() {
        PremiumReceiptUploader.updateReceiptToServer(this, subscriptionPeriod, purchaseReceipt, new PremiumCallbackInterface() {
            @Override
            public void success() {
                UpgradeNewPremiumActivity.this.refreshUserStatus(UpgradeNewPremiumActivity.this);
            }

            @Override
            public void failure() {
                UpgradeNewPremiumActivity.this.finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1002 re-uploads the stored receipt; any other result is offered to the
        // billing processor, and an unhandled one is only logged.
        if (resultCode == RESULT_CODE) {
            updateReceiptToServer();
        } else {
            if (mBillingProcessor != null && !mBillingProcessor.handleActivityResult(requestCode, resultCode, data))
                Log.e("unable to handle");
        }
    }

    protected void setStatusBarTranslucent(boolean makeTranslucent) {
        if (makeTranslucent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    private void hideNavigationBar(){
        // Sticky immersive mode lets the navigation bar reappear on a swipe and hide again by
        // itself.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }


    public class  PageAdapter extends FragmentPagerAdapter {

        /**
         * Own reference to the page data, set from the constructor and separate from the
         * activity's field.
         */
        ArrayList<HashMap<String, Object>> secondTabData ;

        public PageAdapter(FragmentManager fm, ArrayList<HashMap<String, Object>> secondTabData) {
            super(fm);
            this.secondTabData = secondTabData;
        }


        @Override
        public Fragment getItem(int position) {
            // Page numbers passed to the fragment are 1-based, while the list index stays 0-based.
            return  PlaceholderFragment.newInstance((position + 1),secondTabData.get(position), new GetPremiumHealthBundle() {
                @Override
                public void onPremiumClick(String s, HashMap<String, Object> facebookEventlog) {
                    if (facebookEventlog!=null){
                        mFBLogEventsHelper.logEvents(facebookEventlog);
                    }
                    // Calls setCurrentItem for each page from the clicked one to the last, so the
                    // pager ends on the final page; with 4 pages and a click on page 1 it moves to
                    // 1, 2 and then 3.
                    for (int i = position; i < secondTabData.size(); i++) {
                        verticalViewPager.setCurrentItem(i);
                    }
                }
            });

        }

        @Override
        public int getCount() {
            // A null list yields zero pages, so getItem is never called with null data.
            if (secondTabData != null) {
                return secondTabData.size();
            }
            return 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every fragment as changed when the
            // data set is notified, so pages are rebuilt rather than reused.
            return POSITION_NONE;
        }
    }
}
