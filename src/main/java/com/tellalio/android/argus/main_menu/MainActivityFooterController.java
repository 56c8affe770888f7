/*
 * Runs the ad and premium-purchase footer of a host activity: rotating house and native ads in a
 * ViewPager, banner AdViews with close buttons, and subscription purchase through
 * BillingProcessor. The three-argument onCreate stores the activity and asks AZB to sync settings
 * with a callback that runs loadPager. loadPager decides whether the pager is used, fills products
 * and the AdsAdapter, then calls the two-argument onCreate to load and show banners, and creates
 * the billing processor while no SKU details are held. A Handler runnable keeps advancing the
 * pager until paused is set. A purchase goes from purchaseProduct through
 * BillingProcessor.subscribe and onProductPurchased to updateReceiptToServer; the host must
 * forward onPause, onResume, onDestroy and onActivityResult.
 */
package com.tellalio.android.argus.main_menu;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UpdateReceipt;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.model.WorkoutPlanUpdateSubscribedReceiptModel;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanUpdateSubscribedReceiptRequest;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.check_ins.details.HeartRateResolverActivity;
import com.tellalio.android.argus.check_ins.details.SleepTimeResolverActivity;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.premium.PremiumReceiptUploader;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.AdUtils;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;
import com.tellalio.android.argus.utils.viewpagerindicator.CirclePageIndicator;
import com.tellalio.android.instantheartrate.utils.Utils;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class that controls the footer of the MainActivity.
 *
 */
public class MainActivityFooterController {

    /**
     * A list of banner IDs that should be initialized in the current activity.
     */
    private static final int AD_IDS[] = {R.id.ad_view_banner, R.id.ad_view_banner_2};
    /**
     * Close-button IDs, matched by position with AD_IDS; each button found opens the premium
     * purchase screen and logs a premium-select event, and setAdsVisibility shows or hides them
     * with the banners.
     */
    private static final int AD_ClOSEIDS[] = {R.id.ad_view_banner_close, R.id.ad_view_banner_close_2};

    /**
     * onActivityResult treats this result code as a request to upload the stored receipt, without
     * passing the result to the billing processor.
     */
    private static final int RESULT_CODE = 1002;

    private static final String AD_TYPE_NATIVE = "native";
    private static final String AD_TYPE_HOUSE = "house";

    private static final String LOG_TAG = MainActivityFooterController.class.getSimpleName();

    /**
     * View-tag key, made from the string's hashCode, under which setLoaded and isLoaded keep a
     * Boolean on each AdView so onCreate does not request a second load for a banner already
     * marked loaded.
     */
    private static final int LOADED_KEY = "LOADED_KEY".hashCode();

    /**
     * Ad carousel looked up by R.id.ad_pager in loadPager; the auto-scroll runnable reads it and
     * does nothing while it is null.
     */
    ViewPager pager;

    /**
     * Created in the three-argument onCreate and lazily in callEventLogged; purchaseProduct and
     * the billing callbacks use it without a null check, so they rely on one of those having run
     * first.
     */
    AppEventsLogger mEventsLogger;

    // Purchases
    private final static String FACEBOOK_EVENT_PURCHASES = "Purchases";
    private final static String FACEBOOK_EVENT_ADDTOCART = "Add to Cart";

    private final static String KEY_PRODUCT_ID = "productIdentifier";
    /**
     * Created in billingProcessorInitiated; purchaseProduct only reaches subscribe once skuDetails
     * was filled by this processor's onBillingInitialized, while onActivityResult checks it for
     * null.
     */
    public BillingProcessor mBillingProcessor;
    /**
     * Receipt type sent with every uploaded UpdateReceipt and used as the description of the
     * add-to-cart event.
     */
    private static final String RECEIPT_TYPE = "com.fitnessbuddy.premium";

    /**
     * Subscription listings fetched in onBillingInitialized; null until then or when offline, and
     * while null a non-empty purchase request does nothing and loadPager builds another billing
     * processor.
     */
    List<SkuDetails> skuDetails;
    /**
     * Product IDs whose listings are requested from billing; setupProducts appends to it and the
     * three-argument onCreate replaces it with an empty list.
     */
    ArrayList<String> mProducts = new ArrayList<String>();

    private final static String FACEBOOK_EVENT_PURCHASE_INITIATED = "AA_storekitmanager-purchase-initiated";
    private final static String FACEBOOK_EVENT_PURCHASE_COMPLETE = "AA_storekitmanager-purchase-complete";
    private final static String FACEBOOK_EVENT_PURCHASE_RESTORE = "AA_storekitmanager-purchase-restore";

    // In-App Keys-  product Id, price and price currency
    private static final String PRODUCT_ID = "productId";
    private static final String PRICE = "Price";
    private static final String CURRENCY = "Currency";
    private static final String DESCRIPTION = "Description";
    private static final String PRODUCT_REVENUE = "revenue";
    private static final String PRODUCT_CURRENCY = "currency";

    private Activity mActivity;
    /**
     * Created only once, in setupAdUnits, so a single auto-scroll chain is started; stays null
     * when AZB delivered no ad units.
     */
    private Handler timerHander = null;
    /**
     * True only when the pager was requested, the screen is not small and AZB returned ad units;
     * it gates the pager branches of onCreate, setAdsVisibility and onDestroy.
     */
    private boolean mHasPager = false;
    private boolean loadPager = false;
    /**
     * Set by onPause and cleared by onResume; the runnable reschedules itself only while this is
     * false.
     */
    private boolean paused = false;

    private List<AdView> mAdViews = new ArrayList<>();

    /**
     * Raw purchase data and product ID of the latest purchase, set in onProductPurchased and sent
     * by updateReceiptToServer; both are still empty strings if the upload runs before any
     * purchase.
     */
    private String purchaseReceipt = "";
    private String subscriptionPeriod = "";

    /**
     * Price text and currency of the last listing matched in purchaseProduct, reused by the
     * purchase events; they keep their previous values when no listing matches.
     */
    private String mInAppPrice = "";
    private String mInAppCurrency = "";


    public boolean hasPager() {
        return mHasPager;
    }

    /**
     * Handles the {@link android.app.Activity#onCreate} callback.
     * <p/>
     * This launches an async call to get the system settings.
     *
     * @param activity the calling activity.
     */
    synchronized public void onCreate(final Activity activity, final UserProfile userProfile, final Boolean loadAdPager) {
        // A null activity leaves the controller untouched: no settings sync, no logger and no
        // product list reset.
        if (activity != null) {
            mActivity = activity;
            loadPager = loadAdPager;

            // Pager setup, banner loading and billing creation all happen in loadPager, so they
            // run only when AZB invokes this callback.
            AZB.syncAppSettingsIfNeeded(new Runnable() {
                @Override
                public void run() {
                    loadPager(activity, userProfile, loadAdPager);
                }
            });

            // The Facebook SDK is initialized with the application context before the event logger
            // is created from the activity.
            FacebookSdk.sdkInitialize(AppContextProvider.getContext());
            mEventsLogger = AppEventsLogger.newLogger(activity);
            mProducts = new ArrayList<>();
        }

    }

    /**
     * Decides the pager state, then loads banners and starts billing. Example: loadAdPager true on
     * a small screen makes mHasPager false, so no products or ad units are set up, but banners
     * still load through onCreate.
     */
    public void loadPager(Activity activity, UserProfile userProfile, Boolean loadAdPager) {
        mHasPager = loadAdPager;

        // Only SCREENLAYOUT_SIZE_SMALL screens lose the pager; see isSmallSizedScreen.
        if (mHasPager)
            mHasPager = !isSmallSizedScreen(activity);

        pager = (ViewPager) activity.findViewById(R.id.ad_pager);

        // Products and ad units are read only once AZB reports its settings downloaded; otherwise
        // the pager gets no adapter and no product IDs are added.
        if (mHasPager && AZB.isSettingsDownloaded()) {
            setupProducts();
            setupAdUnits(activity, userProfile);
        }

        // showHide with true sets GONE, so pager and indicator are hidden here even after
        // setupAdUnits showed them; setAdsVisibility, reached through onCreate, shows the pager
        // again when ads are allowed and mHasPager is true.
        if (pager != null) {
            showHide(R.id.ad_pager, true, mActivity);
            showHide(R.id.ad_page_indicator, true, mActivity);
        }

        // Banner setup runs after mHasPager is final because onCreate uses it to choose between
        // the banner container and the pager container.
        onCreate(activity, userProfile);

        // A processor is built whenever no listings are held, so each loadPager call before
        // onBillingInitialized has filled skuDetails creates a new one.
        if (skuDetails == null) {
            billingProcessorInitiated();
        }

    }

    /**
     * Builds the adapter from AZB's ad-unit maps; a null list turns mHasPager off so all later
     * pager code is skipped.
     */
    private void setupAdUnits(Activity activity, UserProfile userProfile) {
        ArrayList<HashMap<String, Object>> adunits = AZB.GetADUnits();

        if (adunits != null) {
            AdsAdapter adapter = new AdsAdapter(activity, adunits, userProfile);
            pager.setAdapter(adapter);

            // In MainActivity the pager and indicator are shown only on its first tab and hidden
            // on any other; other hosts keep their existing visibility.
            if (activity instanceof MainActivity) {
                if (((MainActivity) activity).viewPager != null) {
                    if (((MainActivity) activity).viewPager.getCurrentItem() == 0) {
                        CirclePageIndicator indicator = (CirclePageIndicator) activity.findViewById(R.id.ad_page_indicator);
                        indicator.setVisibility(View.VISIBLE);
                        indicator.setViewPager(pager);

                        pager.setVisibility(View.VISIBLE);
                    } else {
                        pager.setVisibility(View.GONE);

                        CirclePageIndicator indicator = (CirclePageIndicator) activity.findViewById(R.id.ad_page_indicator);
                        indicator.setVisibility(View.GONE);
                    }
                }
            }


            // First scroll after AZB.GetADScrollDurationInSeconds() seconds; e.g. 5 gives 5 *
            // 1000L = 5000 ms, with 1000L keeping the product a long.
            if (timerHander == null) {
                timerHander = new Handler();
                timerHander.postDelayed(runnable, AZB.GetADScrollDurationInSeconds() * 1000L);
            }
        } else {
            mHasPager = false;
        }
    }

    /**
     * Expects AZB's map to hold "productIds" as a comma-separated string with at least two entries
     * and takes the first two; e.g. "a,b,c" adds a and b.
     */
    private void setupProducts() {
        HashMap<String, String> productIds = AZB.GetProductIds();

        if (productIds != null) {
            String productIdsStr = productIds.get("productIds");
            String[] splitData = productIdsStr.split(",");
            mProducts.add(splitData[0]);
            mProducts.add(splitData[1]);
        } else {
            // Without AZB product settings, two built-in product IDs are used.
            mProducts.add("com.fitnessbuddy.premium.caloriesbuddy.1m.10usd.int");
            mProducts.add("com.fitnessbuddy.premium.caloriesbuddy.1y.40usd.int");
        }
    }

    /**
     * Moves the pager one page forward and wraps after the last; with 3 pages the positions go 0,
     * 1, 2, 0. Without an adapter it jumps to 0.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (pager != null) {
                int current = pager.getCurrentItem();
                if (pager.getAdapter() != null) {
                    if (current == pager.getAdapter().getCount() - 1) {
                        current = 0;
                    } else {
                        current++;
                    }
                } else {
                    current = 0;
                }
                pager.setCurrentItem(current);
            }

            // Rescheduling reads the duration again each time, so a changed setting applies to the
            // next step; once paused is seen the chain stops.
            if (!paused)
                timerHander.postDelayed(this, AZB.GetADScrollDurationInSeconds() * 1000L);
        }
    };

    /**
     * Pages follow AZB's ad-unit order; each map supplies "id" and "type". A type equal to
     * "house", ignoring case, builds a house ad and any other type builds a native express ad
     * using "id" as the ad unit ID. Built views are cached in viewMap by id, so a revisited page
     * reuses its view and ad instead of inflating and loading again.
     */
    class AdsAdapter extends PagerAdapter {

        Map<String, View> viewMap = new HashMap<>();

        Context mContext;
        UserProfile mProfile;
        private ArrayList<HashMap<String, Object>> mAdUnits;

        public AdsAdapter(Context context, ArrayList<HashMap<String, Object>> adUnits, UserProfile userProfile) {
            mContext = context;
            mAdUnits = adUnits;
            mProfile = userProfile;
        }

        @Override
        public int getCount() {
            return mAdUnits.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views returned by instantiateItem, so identity comparison suffices;
            // the cast expects the inflated layouts to have a RelativeLayout root.
            return view == ((RelativeLayout) object);
        }

        /**
         * Converts dp to pixels using display density; e.g. 20 dp on a 2.0-density screen gives 40
         * px.
         */
        private int dpToPx(int dp) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            final HashMap<String, Object> data = mAdUnits.get(position);

            final String key = (String) data.get("id");

            String type = (String) data.get("type");

            View itemView;
            // destroyItem only detaches a page and keeps it in viewMap, so a cached view can be
            // added back to the container here.
            if (viewMap.containsKey(key)) {
                itemView = viewMap.get(key);
                container.addView(itemView);
            }

            else if (type.equalsIgnoreCase(AD_TYPE_HOUSE)) {
                itemView = LayoutInflater.from(mContext).inflate(R.layout.view_house_ad, null);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With a call-to-action URL the product comes from its productIdentifier
                        // query parameter, e.g. "...?productIdentifier=x" buys x; without the URL
                        // AZB's product ID or an empty string is used, and purchaseProduct opens
                        // PremiumPurchaseActivity for the empty string.
                        if (data.containsKey("callToActionUrl")) {
                            String url = (String) data.get("callToActionUrl");
                            Uri uri = Uri.parse(url);
                            String productID = uri.getQueryParameter(KEY_PRODUCT_ID);

                            Bundle b = new Bundle();
                            b.putString(PremiumPurchaseActivity.BUY_PRODUCT_IDENTIFIER, productID);

                            purchaseProduct(productID);

                        } else {
                            String productId = AZB.getProductId() == null ? "" : AZB.getProductId();

                            purchaseProduct(productId);
                        }

                        Bundle parameters = new Bundle();
                        parameters.putString("screen", "Heart Rate Monitor");
                        parameters.putString("Premium selected","true");
                        parameters.putString("Selection Screen","Heart Rate Monitor-HouseAD Event");

                        mEventsLogger.logEvent("AA_Application Premium Select", parameters);
                    }
                });

                TextView title = (TextView) itemView.findViewById(R.id.housead_headline);
                TextView body = (TextView) itemView.findViewById(R.id.housead_body);
                TextView cta = (TextView) itemView.findViewById(R.id.housead_calltoaction);
                ImageView imageView = (ImageView) itemView.findViewById(R.id.housead_imageView);

                if (data.containsKey("title")) {
                    title.setText((String) data.get("title"));
                }

                if (data.containsKey("body")) {
                    body.setText((String) data.get("body"));
                }

                if (data.containsKey("callToAction")) {
                    cta.setText((String) data.get("callToAction"));
                }

                // The button gets a 20 dp rounded shape; colors are accepted with or without a
                // leading '#' and upper-cased before Color.parseColor, so "ff8800" becomes
                // "#FF8800". An unparsable value is logged and replaced by dark gray; a null value
                // leaves the shape uncolored.
                if (data.containsKey("callToActionColor")) {
                    String color = (String) data.get("callToActionColor");

                    GradientDrawable shape = new GradientDrawable();
                    shape.setCornerRadius(dpToPx(20));

                    if (color != null) {
                        try {
                            if (!color.startsWith("#")) {
                                color = "#" + color;
                            }

                            shape.setColor(Color.parseColor(color.toUpperCase()));
                        } catch (Throwable t) {
                            Log.wtf(LOG_TAG, "Could not parse color \"" + color + "\"! Only html color format is allowed.", t);
                            shape.setColor(Color.DKGRAY);
                        }
                    }

                    // View.setBackground exists from API 16; on older versions the shape is set on
                    // the pager container instead of the button.
                    if (Build.VERSION.SDK_INT >= 16) {
                        cta.setBackground(shape);
                    } else {
                        container.setBackgroundDrawable(shape);
                    }
                }

                // The "adImage" URI is loaded into the page's image view through
                // PicassoHttps.buildAvatarRequest.
                if (data.containsKey("adImage")) {
                    Uri iconUri = Uri.parse((String) data.get("adImage"));
                    if (iconUri != null)
                        PicassoHttps.buildAvatarRequest(iconUri, imageView);
                }

                container.addView(itemView);
                viewMap.put(key, itemView);

                // The close button on a house ad does not remove the page; it opens the premium
                // screen and logs a premium-select event.
                ImageButton btnClose = (ImageButton) itemView.findViewById(R.id.ad_view_banner_close);

                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PremiumPurchaseActivity.start(mContext);
                        callEventLogged(mActivity);
                    }
                });

            } else {
                // Native page: the ad view is created in code with the "id" ad unit, a fixed
                // 320x80 dp size, placed top-center in a light-gray container, and its load is
                // requested at once with the user's ad request.
                itemView = LayoutInflater.from(mContext).inflate(R.layout.ihr_measurement_ad_cell, null);

                RelativeLayout adContainer = (RelativeLayout) itemView.findViewById(R.id.ad_view_banner_container);
                adContainer.setBackgroundColor(Color.LTGRAY);

                NativeExpressAdView adView = new NativeExpressAdView(mContext);
                adView.setAdUnitId(key);
                adView.setAdSize(new AdSize(320, 80));
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.wtf(LOG_TAG, "Native Ad load errorCode" + errorCode);
                    }
                });

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                    }
                });

                adView.loadAd(AdUtils.buildAdRequestForCurrentUser(mProfile));

                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                adView.setLayoutParams(layoutParams);

                adContainer.addView(adView);

                container.addView(itemView);
                viewMap.put(key, itemView);

                ImageButton btnClose = (ImageButton) itemView.findViewById(R.id.ad_view_banner_close);

                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PremiumPurchaseActivity.start(mContext);
                        callEventLogged(mActivity);
                    }
                });
            }

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; viewMap keeps it for reuse by instantiateItem.
            container.removeView((RelativeLayout) object);
        }

    }

    /**
     * Masks screenLayout to its size bits; only SCREENLAYOUT_SIZE_SMALL returns true, so normal,
     * large, xlarge and undefined sizes return false.
     */
    private boolean isSmallSizedScreen(Activity activity) {
        int screenSize = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return true;
        }

        return false;
    }

    /**
     * hidden true sets GONE, false sets VISIBLE; an ID not found in the activity is ignored.
     */
    private void showHide(int containerId, boolean hidden, Activity activity) {
        View v = activity.findViewById(containerId);
        if (v != null) {
            v.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Handles the {@link android.app.Activity#onCreate} callback.
     * <p/>
     * This initializes the banner ads in the footer of the view.
     *
     * @param activity    the calling activity.
     * @param userProfile the current user profile
     */
    synchronized public void onCreate(Activity activity, UserProfile userProfile) {

        // A null activity changes nothing, including mAdViews.
        if (activity != null) {
            if (activity instanceof MainActivity) {
                // On MainActivity's first tab with the pager in use, ad_container is hidden and
                // ad_pager_container shown; in every other case both keep their current
                // visibility.
                if (hasPager() && ((MainActivity) activity).viewPager.getCurrentItem() == 0) {
                    showHide(R.id.ad_container, mHasPager, activity);
                    showHide(R.id.ad_pager_container, !mHasPager, activity);
                }
            }

            mActivity = activity;

            // mAdViews is rebuilt from the banners found in this activity, so onPause, onResume
            // and onDestroy act only on them.
            mAdViews.clear();

            boolean shouldShowAds = PaidFeaturesPolicyProvider.from(activity).shouldShowAds();

            for (int adId : AD_IDS) {
                AdView adView = (AdView) activity.findViewById(adId);
                if (adView == null) {
                    Log.d(LOG_TAG, String.format("AdView with ID %d was not found in activity %s", adId, activity));
                } else {
                    // A load is requested only when ads are allowed and the banner is neither
                    // loading nor tagged loaded; the tag then stores shouldShowAds, so a call with
                    // ads off clears the mark and a later call with ads on loads again. onPause
                    // also clears it.
                    if (shouldShowAds && !adView.isLoading() && !isLoaded(adView)) {
                        adView.loadAd(AdUtils.buildAdRequestForCurrentUser(userProfile));
                    }

                    setLoaded(adView, shouldShowAds);

                    mAdViews.add(adView);

                }
            }

            // Each close button found opens the premium screen and logs an event for the activity
            // passed to this call.
            for (int adcId : AD_ClOSEIDS) {
                View btn = activity.findViewById(adcId);
                if (btn != null) {
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PremiumPurchaseActivity.start(activity);
                            callEventLogged(activity);
                        }
                    });
                }
            }


            // Visibility is applied last, with the same policy value used for loading.
            setAdsVisibility(activity, shouldShowAds);
        }
    }

    /**
     * Logs "AA_Application Premium Select" with a "Selection Screen" value chosen by the host type
     * and, for MainActivity, by its current tab 0 or 1; any other host or tab logs nothing.
     */
    private void callEventLogged(Activity activity) {
        Bundle parameters = new Bundle();

        // The logger is created here when the three-argument onCreate has not set it, since close
        // buttons can be wired by the two-argument onCreate alone.
        if (mEventsLogger == null) {
            mEventsLogger = AppEventsLogger.newLogger(activity);
        }

        if (activity instanceof MainActivity) {
            if (((MainActivity) activity).viewPager != null) {

                if ("com.tellalio.android.caloriesbuddy".equalsIgnoreCase("com.tellalio.android.sleeptime")) {

                    if (((MainActivity) activity).viewPager.getCurrentItem() == 0) {

                        parameters.putString("Selection Screen", "Sleep Monitor-AD Event");

                        mEventsLogger.logEvent("AA_Application Premium Select", parameters);

                    } else if (((MainActivity) activity).viewPager.getCurrentItem() == 1) {

                        parameters.putString("Selection Screen", "Sleep Insights-AD Event");

                        mEventsLogger.logEvent("AA_Application Premium Select", parameters);

                    }


                } else if (((MainActivity) activity).viewPager.getCurrentItem() == 0) {

                    // First tab of MainActivity is reported as the heart-rate monitor screen; the
                    // second tab, below, as the insights screen.
                    parameters.putString("screen", "Heart Rate Monitor");
                    parameters.putString("Premium selected", "true");
                    parameters.putString("Selection Screen", "Heart Rate-Monitor-Ad-Event");

                    mEventsLogger.logEvent("AA_Application Premium Select", parameters);

                } else if (((MainActivity) activity).viewPager.getCurrentItem() == 1) {

                    parameters.putString("screen", "Insight Screen");
                    parameters.putString("Premium selected", "true");
                    parameters.putString("Selection Screen", "Heart Rate-Insights-Ad-Event");

                    mEventsLogger.logEvent("AA_Application Premium Select", parameters);

                }
            }
        } else if (activity instanceof HeartRateResolverActivity) {

            parameters.putString("screen", "Heart Rate Monitor");
            parameters.putString("Premium selected", "true");
            parameters.putString("Selection Screen", "Heart Rate Monitor-AD Event");

            if (mEventsLogger == null) {
                mEventsLogger = AppEventsLogger.newLogger(activity);
            }

            mEventsLogger.logEvent("AA_Application Premium Select", parameters);

        } else if (activity instanceof SleepTimeResolverActivity) {
            parameters.putString("Selection Screen", "Sleep Alarm Screen - Ad Event");

            if (mEventsLogger == null) {
                mEventsLogger = AppEventsLogger.newLogger(activity);
            }

            mEventsLogger.logEvent("AA_Application Premium Select", parameters);
        }
    }

    /**
     * This allows you to re-set your ads visibility e.g. if login, logout state change
     *
     * @param activity      the calling activity.
     * @param visibility    the visibility state for the ads
     */
    public void setAdsVisibility(Activity activity, boolean visibility) {
        // Hiding pauses each banner; showing only changes visibility and leaves resuming to
        // onResume.
        if (activity != null) {
            for (int adId : AD_IDS) {
                AdView adView = (AdView) activity.findViewById(adId);
                if (adView == null) {
                    Log.d(LOG_TAG, String.format("AdView with ID %d was not found in activity %s", adId, activity));
                } else {
                    if (!visibility) {
                        adView.pause();
                    }

                    adView.setVisibility(visibility ? View.VISIBLE : View.GONE);
                }
            }

            for (int adcId : AD_ClOSEIDS) {
                View btn = activity.findViewById(adcId);
                if (btn != null) {
                    btn.setVisibility(visibility ? View.VISIBLE : View.GONE);
                }
            }

            // Pager handling runs only when mHasPager is true: the pager follows the given
            // visibility, its margins are zeroed on medium screens (Utils.isMediumSizedScreen),
            // and the indicator is hidden on MainActivity's second tab or on medium screens and
            // shown otherwise.
            if (mHasPager) {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.ad_pager);
                if (pager != null) {
                    pager.setVisibility(visibility ? View.VISIBLE : View.GONE);

                    if (pager != null && Utils.isMediumSizedScreen(activity)) {
                        RelativeLayout.LayoutParams paramsValue = (RelativeLayout.LayoutParams) pager.getLayoutParams();
                        paramsValue.setMargins(0, 0, 0, 0);
                        pager.setLayoutParams(paramsValue);
                    }
                }

                CirclePageIndicator indicator = (CirclePageIndicator) activity.findViewById(R.id.ad_page_indicator);

                if (((MainActivity) activity).viewPager.getCurrentItem() == 1) {
                    indicator.setVisibility(View.GONE);
                } else if (indicator != null) {
                    indicator.setVisibility(Utils.isMediumSizedScreen(activity) ? View.GONE : View.VISIBLE);
                }

            }

        }
    }

    /**
     * Handles the {@link android.app.Activity#onPause} callback.
     *
     * @param activity the calling activity.
     */
    public void onPause(Activity activity) {

        // Stops the auto-scroll chain at its next step, pauses banners and clears their loaded
        // tags so the next onCreate requests fresh ads.
        paused = true;

        for (AdView adView : mAdViews) {
            adView.pause();
            setLoaded(adView, false);
        }
    }

    /**
     * Handles the {@link android.app.Activity#onResume} callback.
     *
     * @param activity the calling activity.
     */
    public void onResume(Activity activity) {
        // Clears paused and resumes the banners collected by the last onCreate.
        paused = false;

        for (AdView adView : mAdViews) {
            adView.resume();
        }
    }

    /**
     * Handles the {@link android.app.Activity#onDestroy} callback.
     *
     * @param activity the calling activity.
     */
    public void onDestroy(Activity activity) {

        // Destroys and forgets all collected banners, then detaches the pager adapter when the
        // pager is used.
        for (AdView adView : mAdViews) {
            adView.destroy();
            setLoaded(adView, false);
        }

        mAdViews.clear();

        if (mHasPager) {
            ViewPager pager = (ViewPager) activity.findViewById(R.id.ad_pager);
            if (pager != null) {
                pager.setAdapter(null);
            }
        }
    }

    private void setLoaded(AdView adView, boolean loaded) {
        // Stores the flag as a Boolean tag under LOADED_KEY; isLoaded reads it back.
        adView.setTag(LOADED_KEY, loaded);
    }

    private boolean isLoaded(AdView adView) {
        Object isLoaded = adView.getTag(LOADED_KEY);
        // A missing or non-Boolean tag counts as not loaded.
        return isLoaded instanceof Boolean && (boolean) isLoaded;
    }

    /**
     * An empty identifier opens PremiumPurchaseActivity. Otherwise nothing happens until
     * skuDetails is loaded; then a listing whose product ID matches, ignoring case, sets price and
     * currency and logs purchase-initiated, an add-to-cart event is logged, and the subscription
     * flow starts on mActivity even if no listing matched.
     */
    void purchaseProduct(String identifier) {
        if (identifier.length() > 0) {

            if (skuDetails != null) {

                for (int loop = 0; loop < skuDetails.size(); loop++) {
                    if (identifier.equalsIgnoreCase(skuDetails.get(loop).productId)) {

                        mInAppPrice = skuDetails.get(loop).priceText;
                        mInAppCurrency = skuDetails.get(loop).currency;

                        Bundle parameter = new Bundle();

                        parameter.putString(PRODUCT_ID, skuDetails.get(loop).productId);
                        mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_INITIATED, parameter);

                        break;
                    }
                }

                if (identifier != null) {
                    Bundle parameters = new Bundle();

                    parameters.putString(PRICE, mInAppPrice);
                    parameters.putString(CURRENCY, mInAppCurrency);
                    parameters.putString(DESCRIPTION, RECEIPT_TYPE);

                    mEventsLogger.logEvent(FACEBOOK_EVENT_ADDTOCART, parameters);

                    mBillingProcessor.subscribe(mActivity, identifier);
                }//subscribe
            }
        } else {
            PremiumPurchaseActivity.start(mActivity);
        }
    }

    /**
     * Result code 1002 uploads the stored receipt directly; any other result goes to the billing
     * processor, and one it does not handle is only logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CODE) {
            updateReceiptToServer();
        } else {
            if (mBillingProcessor != null) {
                if (!mBillingProcessor.handleActivityResult(requestCode, resultCode, data))
                    Log.e("unable to handle");
            }
        }
    }

    private void billingProcessorInitiated() {
        // The handler keeps purchase results in this controller's fields; the processor is bound
        // to mActivity as it was when this runs.
        mBillingProcessor = new BillingProcessor(mActivity, "YOUR_GOOGLE_PLAY_LICENSE_KEY", new BillingProcessor.IBillingHandler() {

            /**
             * on Product Purchased .
             */
            @Override
            public void onProductPurchased(String productId, TransactionDetails transactionDetails) {
                // The product ID is kept as subscriptionPeriod because updateReceiptToServer
                // derives the duration from it through PremiumReceiptUploader.getDuration.
                purchaseReceipt = transactionDetails.purchaseInfo.responseData;
                subscriptionPeriod = transactionDetails.productId;

                // Log purchase in Facebook
                Bundle parameters = new Bundle();
                parameters.putString(PRICE, mInAppPrice);
                parameters.putString(CURRENCY, mInAppCurrency);

                // Both purchase events reuse price and currency from the last purchaseProduct
                // match, before the receipt is uploaded.
                mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASES, parameters);

                // Specific values
                Bundle params = new Bundle();
                params.putString(PRODUCT_CURRENCY, mInAppCurrency);
                params.putString(PRODUCT_ID, transactionDetails.productId);
                params.putString(PRODUCT_REVENUE, mInAppPrice);

                mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_COMPLETE, params);

                updateReceiptToServer();
            }

            /**
             * on Purchase History Restored .
             */
            @Override
            public void onPurchaseHistoryRestored() {
                // Restoring only logs owned products and subscriptions and sends a restore event;
                // no receipt is uploaded here.
                for (String sku : mBillingProcessor.listOwnedProducts())
                    Log.d(LOG_TAG, "Owned Managed Product: " + sku);
                for (String sku : mBillingProcessor.listOwnedSubscriptions())
                    Log.d(LOG_TAG, "Owned Subscription: " + sku);

                mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_RESTORE);

            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
            }

            /**
             * on Billing Initialized .
             */
            @Override
            public void onBillingInitialized() {
                /*
                 * Called when BillingProcessor was initialized and it's ready to
                 * purchase
                 */
                if (InternetReachabilityManager.isOnline()) {

                    // Listings are requested for mProducts only when online; offline, skuDetails
                    // stays null and purchases with an identifier do nothing.
                    skuDetails = mBillingProcessor.getSubscriptionListingDetails(mProducts);
                }
            }
        });
    }

    /**
     * Builds the receipt from the duration, RECEIPT_TYPE, product ID and purchase data, and stores
     * its string as the pending receipt before any network call so it is kept if the upload fails.
     * A logged-in user's receipt is sent; otherwise a dialog offers sign-in.
     */
    public void updateReceiptToServer() {
        long duration = PremiumReceiptUploader.getDuration(subscriptionPeriod);
        UpdateReceipt updateReceipt = new UpdateReceipt(duration, RECEIPT_TYPE, subscriptionPeriod, purchaseReceipt);

        // Set pending receipt in case of the request fails.
        PremiumPurchaseActivity.setPendingReceipt(mActivity, updateReceipt.toString());


        if (SessionController.isUserLoggedIn()) {

            API.getInstance().asyncCallRequest(new WorkoutPlanUpdateSubscribedReceiptRequest(updateReceipt.toString()),
                    new API.OnAPIAsyncResponse<WorkoutPlanUpdateSubscribedReceiptModel>() {

                        @Override
                        public void onAPIRequestSuccess(APIRequest<WorkoutPlanUpdateSubscribedReceiptModel> apiRequest, WorkoutPlanUpdateSubscribedReceiptModel apiModel) {


                            try {


                                // The pending receipt is cleared only in this success path.
                                PremiumPurchaseActivity.setPendingReceipt(mActivity, null);


                                ToastUtils.makeInfoToast(mActivity,
                                        mActivity.getString(R.string.premium_completion),
                                        Toast.LENGTH_LONG).show();
                                Log.i(LOG_TAG, "Recipt updation done successfully.");

                            } catch (Exception ex) {
                                Log.e(LOG_TAG, "Exception in handling onAPIRequestSuccess - updateReceiptToServer ", ex);
                            }

                            // Both outcomes restart the activity with its own intent and no
                            // transition animation; this is outside the try so it runs even when
                            // the toast or dialog throws.
                            mActivity.finish();
                            mActivity.overridePendingTransition(0, 0);
                            mActivity.startActivity(mActivity.getIntent());
                            mActivity.overridePendingTransition(0, 0);

                        }

                        @Override
                        public void onAPIRequestFailure(APIRequest<WorkoutPlanUpdateSubscribedReceiptModel> apiRequest, APIException exception) {

                            try {
                                Log.e(LOG_TAG, "onAPIRequestFailure while using WorkoutPlanUpdateSubscribedReceiptRequest : ", exception);

                                // After a failure the pending receipt stays stored.
                                new DialogUtils(mActivity).showAlertDialog(mActivity.getString(R.string.errorTitle), mActivity.getString(R.string.errorMessage), mActivity);

                            } catch (Exception ex) {
                                Log.e(LOG_TAG, "Exception inside updateReceiptToServer : onAPIRequestFailure ", ex);
                            }

                            mActivity.finish();
                            mActivity.overridePendingTransition(0, 0);
                            mActivity.startActivity(mActivity.getIntent());
                            mActivity.overridePendingTransition(0, 0);
                        }

                    });

        } else {


            // Non-cancelable dialog whose only button opens AuthenticationActivity with
            // ALLOW_SKIP; the receipt stays pending.
            AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                    .setCancelable(false)
                    .setTitle(R.string.purchase_activate_title)
                    .setMessage(R.string.purchase_activate_text)
                    .setPositiveButton(R.string.purchase_activate_button_title, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AuthenticationActivity.start(mActivity, AuthenticationActivity.Params.ALLOW_SKIP);
                        }
                    })
                    .create();

            alertDialog.show();



        }

    }


}
