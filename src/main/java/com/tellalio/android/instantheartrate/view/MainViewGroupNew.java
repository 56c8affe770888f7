/*
 * Hosts the heart-rate monitor screen. During construction it inflates an overlay with info,
 * settings and go-premium icons, adds a learn-measurement button, and creates a ViewFlipper whose
 * single transparent page holds the circular monitor view. onLayout places those children by hand,
 * centring the monitor as a square on an anchor point that depends on the hosting activity. It
 * also runs a subscription flow: billingProcessorInitiated creates the billing processor and
 * fetches listing details, and it must run before purchaseProduct, which needs that processor. A
 * completed purchase logs analytics and uploads the receipt, or asks the user to sign in first.
 * The host forwards onResume and onPause, which refresh preferences, the user profile and overlay
 * positioning.
 */
package com.tellalio.android.instantheartrate.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.appsflyer.AppsFlyerLib;
import com.tellalio.android.argus.GoPremiumPresenter;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UpdateReceipt;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.model.WorkoutPlanUpdateSubscribedReceiptModel;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanUpdateSubscribedReceiptRequest;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.details.HeartRateResolverActivity;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.heartrateinfo.InstantHeartRateInfoActivity;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity;
import com.tellalio.android.argus.preferences.IHRPreferences;
import com.tellalio.android.argus.preferences.IHRPreferencesImpl;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.premium.PremiumReceiptUploader;
import com.tellalio.android.argus.settings.InstantHeartRateSettingsActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;
import com.tellalio.android.instantheartrate.utils.Utils;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainViewGroupNew extends FrameLayout implements UserProfileRetriever.UserRetrieveListener{
    private static final String LOG_TAG = MainViewGroupNew.class.getCanonicalName();
    public static final String APPLICATION_PREMIUM_SELECT_EVENT = "AA_Application Premium Select";
    public static final String SELECTION_SCREEN = "Selection Screen";
    public static final String SCREEN = "Screen";
    public static final String PREMIUM_SELECTED = "Premium Selected";
    /**
     * Subscription product IDs, at most two, filled by init and passed to
     * getSubscriptionListingDetails once billing is initialised.
     */
    java.util.ArrayList<String> mProducts = new ArrayList<>();
    /**
     * Listing details for mProducts, replaced only when onBillingInitialized runs while online.
     * Until then purchaseProduct finds no match, and price and currency keep their earlier values,
     * which start out empty.
     */
    List<SkuDetails> skuDetails = new ArrayList<>();

    /**
     * Event names sent to AppEventsLogger when a purchase is started, completed or restored.
     */
    private static final String FACEBOOK_EVENT_PURCHASE_INITIATED = "AA_storekitmanager-purchase-initiated";
    private static final String FACEBOOK_EVENT_PURCHASE_COMPLETE = "AA_storekitmanager-purchase-complete";
    private static final String FACEBOOK_EVENT_PURCHASE_RESTORE = "AA_storekitmanager-purchase-restore";
    /**
     * Bundle keys for those purchase events.
     */
    private static final String PRODUCT_ID = "productId";
    private static final String PRODUCT_CURRENCY = "currency";
    private static final String PRODUCT_REVENUE = "revenue";
    private static final String PRICE = "Price";
    private static final String CURRENCY = "Currency";
    private static final String DESCRIPTION = "Description";
    /**
     * Used both as the receipt type in the uploaded receipt and as the description of the
     * add-to-cart event.
     */
    private static final String RECEIPT_TYPE = "com.fitnessbuddy.premium";
    private static final String TYPE = "Type";
    private static final String FACEBOOK_EVENT_ADDTOCART = "Add to Cart";
    private static final String FACEBOOK_EVENT_PURCHASES = "Purchases";

    /**
     * View size taken from the first layout pass that finds either field zero. Later passes reuse
     * it, so a later size change does not move the monitor. The locals in onMeasure with the same
     * names shadow these fields and do not set them.
     */
    private int h;
    private int w;

    /**
     * Half the side of the square monitor view, in pixels. The value -1 means not yet computed,
     * and onLayout sets it once to 180 dp.
     */
    private int monitorR = -1;

    /**
     * Centre of the monitor view, rebuilt on every layout pass.
     */
    private Point anchorPoint;

    /**
     * Each constructor runs init, which casts the context to an Activity, so the view must be
     * created with an Activity context.
     */
    public MainViewGroupNew(Context context) {
        super(context);
        init();
    }

    public MainViewGroupNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MainViewGroupNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MainViewGroupNew(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public MonitorViewNew monitor;
    public View learnMeasure;
    public ViewAnimator viewAnimator;

    /**
     * Default session read once in init; onResume shows the insight dialog only when it is
     * non-null.
     */
    Session session;
    private ViewGroup tabTransparent;
    private IHRPreferences prefs;
    private LayoutInflater inflater;
    private GoPremiumPresenter mGoPremiumPresenter;
    private BillingProcessor mBillingProcessor;

    View goPremiumView;
    public View overlay;
    boolean appInstalled;
    private UserProfile mUserProfile;
    /**
     * chooseProgram, showDialogFromBoarding and selectedPrograms mirror preference values and are
     * re-read on each onResume.
     */
    private boolean chooseProgram, showDialogFromBoarding,fromOnBoarding;
    private boolean selectedPrograms;
    private ProgressDialog loading;
    boolean openDialogView;
    int circularViewVisibility;

    /**
     * Set by onPause and never cleared, so every resume after the first pause reloads the user
     * profile.
     */
    private boolean onPausedCalled;
    /**
     * Purchase state shared by purchaseProduct, which fills price and currency from the matched
     * SKU, and the purchase callback, which fills receipt and product ID before
     * updateReceiptToServer reads them.
     */
    private String purchaseReceipt ="";
    private String subscriptionPeriod = "";
    private String mInAppPrice = "";
    private String mInAppCurrency = "";
    private CleverTapEventsLogger cleverTapEventsHelper;
    ImageView info, settings;

    private DialogUtils dialogUtils;
    AppEventsLogger mEventsLogger;

    /**
     * When true, onResume and onPause skip the go-premium presenter, onLayout skips the overlay,
     * and some package branches of resetPositioning skip repositioning. The presenter and overlay
     * exist only when addOverlay ran.
     */
    public void setFromOnBoarding(boolean fromOnBoarding) {
        this.fromOnBoarding = fromOnBoarding;
    }

    /**
     * Adds the ViewFlipper first, then the overlay, then the learn-measure view. In a FrameLayout
     * later children draw above earlier ones, so the overlay and button sit above the monitor
     * page.
     */
    private void init() {
        this.inflater = getActivity().getLayoutInflater();

        viewAnimator = new ViewFlipper(getContext());
        viewAnimator.setId(R.id.mainViewGroupNewViewAnimator);
        dialogUtils = new DialogUtils(getContext());
        addView(viewAnimator);

        prefs = new IHRPreferencesImpl();
        session = SessionController.getDefaultSession();
        circularViewVisibility = View.GONE;

        if(!fromOnBoarding) {
            this.addOverlay(inflater);
        }
        if (circularViewVisibility == View.GONE) {
            learnMeasure = inflater.inflate(R.layout.ihr_learn_measure, null);
            Button learnMeasureButton = (Button) learnMeasure.findViewById(R.id.learnMeasurement);
            learnMeasureButton.setVisibility(View.VISIBLE);
            learnMeasure.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            learnMeasureButton.setOnClickListener(launchActivity(InstantHeartRateInfoActivity.class));
            addView(learnMeasure);
        }
        // loadViews creates tabTransparent, which the monitor is added to just below; adding the
        // monitor before this call would hit a null.
        loadViews();

        monitor = new MonitorViewNew(getContext());
        monitor.setId(R.id.mainViewGroupMonitorViewNew);
        tabTransparent.addView(monitor);
        /**Load Monthly, Yearly InApps
         */
        mProducts = new ArrayList<>();
        // The productIds value is split on commas and at most the first two entries are kept. For
        // example, "a,b,c" gives a and b, and "a" gives only a. Without the map, two fixed IDs are
        // used.
        HashMap<String, String> mAZBObj = AZB.GetProductIds();
        if(mAZBObj != null) {
            String splitProducts = mAZBObj.get("productIds");
            String[] productNames = splitProducts.split(",");
            if(productNames.length > 1) {
                mProducts.add(productNames[0]);
                mProducts.add(productNames[1]);
            }else{
                mProducts.add(productNames[0]);
            }
        }else{
            mProducts.add("com.fitnessbuddy.premium.caloriesbuddy.1m.10usd.int");
            mProducts.add("com.fitnessbuddy.premium.caloriesbuddy.1y.40usd.int");
        }
        mEventsLogger = AppEventsLogger.newLogger(getContext());
        cleverTapEventsHelper = new CleverTapEventsLogger();
    }

    /**
     * Creates a BillingProcessor with a handler. Each call replaces the previous processor. Its
     * callbacks fill skuDetails and the purchase state later, not during this call.
     */
    public void billingProcessorInitiated() {
        BillingProcessor.IBillingHandler mListener = new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productIdentifier, TransactionDetails details) {
                // The raw response data becomes the uploaded receipt, and the product ID is kept
                // as subscriptionPeriod, from which updateReceiptToServer derives the duration.
                purchaseReceipt = details.purchaseInfo.responseData;
                String subscriptionId = details.purchaseInfo.purchaseData.productId;
                subscriptionPeriod = subscriptionId;

                //track the purchase revenue
                Bundle param = new Bundle();
                // Price and currency were set by purchaseProduct from the matched SKU; they stay
                // at their earlier values if no SKU matched.
                param.putString(PRICE, mInAppPrice);
                param.putString(CURRENCY, mInAppCurrency);
                mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASES, param);

                //Track the StoreKit Purchase Complete facebook event
                Bundle purchaseCompleteParams = new Bundle();
                purchaseCompleteParams.putString(PRODUCT_CURRENCY, mInAppCurrency);
                purchaseCompleteParams.putString(PRODUCT_ID, subscriptionId);
                purchaseCompleteParams.putString(PRODUCT_REVENUE, mInAppPrice);
                mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_COMPLETE, purchaseCompleteParams);

                //appsflyer Purchase event
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_content_type", "subscription");
                eventValue.put("af_revenue", mInAppPrice);
                eventValue.put("af_currency", mInAppCurrency);

                if (subscriptionId != null){
                    eventValue.put("af_content_id", subscriptionId);
                }
                if (details.purchaseInfo.purchaseData.orderId != null){
                    eventValue.put("af_receipt_id", details.purchaseInfo.purchaseData.orderId);
                }
                if (details.purchaseInfo.purchaseData.purchaseTime != null){
                    eventValue.put("af_date_a", details.purchaseInfo.purchaseData.purchaseTime);
                }

                AppsFlyerLib.getInstance().trackEvent(getContext(), "af_purchase",eventValue);
                // The upload runs after all analytics events have been logged.
                updateReceiptToServer();
            }

            @Override
            public void onPurchaseHistoryRestored() {

                // Logs every owned product and subscription before logging the restore event.
                for(String sku : mBillingProcessor.listOwnedProducts())
                    Log.d(LOG_TAG, "Owned Managed Product: " + sku);
                for(String sku : mBillingProcessor.listOwnedSubscriptions())
                    Log.d(LOG_TAG, "Owned Subscription: " + sku);

                //Track the StoreKit Purchase Restore facebook event
                mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_RESTORE);
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {

            }

            @Override
            public void onBillingInitialized() {
                // Listing details are fetched only when online; offline, skuDetails keeps its
                // previous contents.
                if(InternetReachabilityManager.isOnline()) {
                    skuDetails = mBillingProcessor.getSubscriptionListingDetails(mProducts);
                }
            }
        };
        mBillingProcessor = new BillingProcessor(getContext(), "YOUR_PLAY_LICENSE_KEY", mListener);
    }

    /**
     * Returns a new listener that starts the given activity from this view's context with a plain
     * explicit intent.
     */
    private <T extends Activity> OnClickListener launchActivity(final Class<T> clazz) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), clazz);
                getContext().startActivity(intent);
            }
        };
    }

    /**
     * Builds the receipt from the stored purchase state and saves it as pending before any network
     * call. A failed upload, or a user who is not logged in, leaves it saved; only a successful
     * upload clears it.
     */
    private void updateReceiptToServer() {
        String receiptType = RECEIPT_TYPE;
        // The duration comes from the product ID kept by the purchase callback.
        long mPeriod = PremiumReceiptUploader.getDuration(subscriptionPeriod);

        UpdateReceipt receipt = new UpdateReceipt(mPeriod, receiptType, subscriptionPeriod, purchaseReceipt);
        PremiumPurchaseActivity.setPendingReceipt(getContext(), receipt.toString());
        if(SessionController.isUserLoggedIn()) {

            WorkoutPlanUpdateSubscribedReceiptRequest workoutPlanUpdateSubscribedReceiptRequest = new WorkoutPlanUpdateSubscribedReceiptRequest(receipt.toString());

            API.getInstance().asyncCallRequest(workoutPlanUpdateSubscribedReceiptRequest,
                    new API.OnAPIAsyncResponse<WorkoutPlanUpdateSubscribedReceiptModel>() {
                        @Override
                        public void onAPIRequestSuccess(APIRequest<WorkoutPlanUpdateSubscribedReceiptModel> request, WorkoutPlanUpdateSubscribedReceiptModel mResponse) {
                            try {
                                // Clears the pending receipt now that the server has accepted it.
                                PremiumPurchaseActivity.setPendingReceipt(getContext(), null);

                                // Refreshes premium status, then opens the post-premium screen.
                                // The two-argument callback ignores both the status and the error,
                                // so the screen opens either way.
                                PremiumStatusHandler premiumStatusHandler = new PremiumStatusHandler();
                                premiumStatusHandler
                                        .checkAndSetUserStatus()
                                        .subscribe((dbPremiumStatus, throwable) -> PostPremiumActivity.start(getContext()));

                                Log.i(LOG_TAG, "Recipt updation done successfully.");
                            }catch (Exception e){
                                Log.e(LOG_TAG, "Exception in handling onAPIRequestSuccess - updateReceiptToServer ",e);
                            }
                        }

                        @Override
                        public void onAPIRequestFailure(APIRequest<WorkoutPlanUpdateSubscribedReceiptModel> request, APIException apiException) {
                            try {
                                // Logs and shows a generic error; the pending receipt stays saved.
                                Log.e(LOG_TAG, "onAPIRequestFailure while using WorkoutPlanUpdateSubscribedReceiptRequest : ", apiException);
                                dialogUtils.showAlertDialog(getContext().getString(R.string.errorTitle), getContext().getString(R.string.errorMessage), getContext());
                            }catch (Exception e){
                                Log.e(LOG_TAG, "Exception inside updateReceiptToServer : onAPIRequestFailure ",e);
                            }
                        }
                    });
        }else{
            // Non-cancelable dialog, so it closes only through its button. The button sets the
            // activate-account preference and opens authentication with the overlay parameter.
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setCancelable(false)
                    .setTitle(R.string.purchase_activate_title)
                    .setMessage(R.string.purchase_activate_text)
                    .setPositiveButton(R.string.purchase_activate_button_title, (dialog1, which) -> {
                        prefs.setActivateAccount(true);
                        AuthenticationActivity.start(getContext(), AuthenticationActivity.Params.SHOW_OVERLAY);
                    })
                    .create();
            dialog.show();
        }
    }


    /**
     * Inflates the overlay, wires the info and settings icons to their screens, and binds a
     * GoPremiumPresenter to the go-premium view. onResume, onPause and adjustAtNormalPosition rely
     * on these fields.
     */
    private void addOverlay(LayoutInflater inflater) {
        overlay = inflater.inflate(R.layout.ihr_overlay, null);
        goPremiumView = overlay.findViewById(R.id.image_go_premium);
        info = (ImageView) overlay.findViewById(R.id.img_info);
        settings = (ImageView) overlay.findViewById(R.id.img_settings);
        mGoPremiumPresenter = new GoPremiumPresenter(getContext(), goPremiumView);
        overlay.findViewById(R.id.img_info).setOnClickListener(launchActivity(InstantHeartRateInfoActivity.class));
        final View settingsView = overlay.findViewById(R.id.img_settings);
        settingsView.setOnClickListener(v -> {
            // The settings view is locked through UiUtils before its activity is launched.
            UiUtils.temporaryLockView(settingsView);
            launchActivity(InstantHeartRateSettingsActivity.class).onClick(settingsView);
        });

        loading = new ProgressDialog(getContext());
        loading.setCancelable(true);
        loading.setMessage("loading...");
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        chooseProgram = prefs.isSelectedProgram();
        addView(overlay);
        //check the AA is installed or not
        String packageName = "com.tellalio.android.argus";
        appInstalled = appInstalledOrNot(packageName);
    }

    /**
     * A plain cast: it throws ClassCastException when the context is not an Activity.
     */
    private Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * Shows a yes/no dialog whose Yes button calls purchaseProduct with AZB.getProductId(), or
     * with an empty string when that is null. An empty ID opens PremiumPurchaseActivity instead.
     * If the map is non-null but has no alertMsg key, no dialog appears, yet the analytics still
     * log and billing is still set up.
     */
    public void showAZBAlterMsg(){
        Activity activity = getActivity();
        HashMap<String, String> mAZBObj = AZB.Get4thTab();
        if(mAZBObj != null){
            if(mAZBObj.containsKey("alertMsg")){
                android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(activity);
                String message = mAZBObj.get("alertMsg").toString();
                dialogBuilder.setTitle(message);
                dialogBuilder.setNegativeButton(activity.getString(R.string.action_no), (dialog, which) -> dialog.dismiss());
                dialogBuilder.setPositiveButton(activity.getString(R.string.action_yes), (dialog, which) -> {
                    dialog.dismiss();
                    String productId = AZB.getProductId() == null ? "" : AZB.getProductId();
                    purchaseProduct(productId);
                });
                dialogBuilder.create().show();
            }
        }else{
            android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(activity);
            dialogBuilder.setTitle(activity.getString(R.string.premium_feature_text));
            dialogBuilder.setNegativeButton(activity.getString(R.string.action_no), (dialog, which) -> dialog.dismiss());
            dialogBuilder.setPositiveButton(activity.getString(R.string.action_yes), (dialog, which) -> {
                dialog.dismiss();
                String productId = AZB.getProductId() == null ? "" : AZB.getProductId();
                purchaseProduct(productId);
            });
            dialogBuilder.create().show();
        }
        // For Analytics
        Bundle param = new Bundle();
        param.putString("screen", "AZB4thTabUnlock");
        param.putString("Premium selected", "true");
        param.putString("Selection Screen", "GoalsPremiumFunnel");
        param.putString("ProductID", AZB.getProductId());
        mEventsLogger.logEvent("AA_Application Premium Select",param);
        cleverTapEventsHelper.logPremiumPageEvents("Premium Page Viewed","GoalsPremiumFunnel");
        // Billing is set up after the dialog is shown, and Yes can only be tapped after that;
        // purchaseProduct needs the processor created here.
        this.billingProcessorInitiated();
    }

    /**
     * For a non-empty ID, finds the SKU with that ID, ignoring case. A match sets price and
     * currency and logs the initiated event. The method then logs add-to-cart and subscribes
     * through mBillingProcessor, which exists only after billingProcessorInitiated. Any empty ID
     * opens the premium purchase screen instead.
     */
    public void purchaseProduct(String mProductId){
        if(mProductId.length() > 0) {
            if(skuDetails != null){
                for (int i = 0; i<skuDetails.size(); i++){
                    if(mProductId.equalsIgnoreCase(skuDetails.get(i).productId)) {
                        mInAppPrice = skuDetails.get(i).priceText;
                        mInAppCurrency = skuDetails.get(i).currency;
                        //Track the Facebook event StoreKit Purchase Initiated
                        Bundle params = new Bundle();
                        params.putString(PRODUCT_ID, skuDetails.get(i).productId);
                        mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_INITIATED, params);
                        // Only the first matching SKU is used.
                        break;
                    }
                }
            }

            if(mProductId != null){
                //track the add to cart facebook event
                Bundle param = new Bundle();
                param.putString(PRICE, mInAppPrice);
                param.putString(CURRENCY, mInAppCurrency);
                param.putString(DESCRIPTION, RECEIPT_TYPE);
                mEventsLogger.logEvent(FACEBOOK_EVENT_ADDTOCART, param);
                mBillingProcessor.subscribe(getActivity(), mProductId);
            }
        }else{
            PremiumPurchaseActivity.start(getActivity());
        }
    }

    private void logProgramInitiateEvent() {
        Bundle params = new Bundle();
        params.putString(TYPE, "Heart Health");
        mEventsLogger.logEvent("AA_HealthProgramInitiate",params);
    }

    /**
     * The anonymous ViewGroup has an empty onLayout, so its child, the monitor, is positioned only
     * by this class's onLayout calling monitor.layout. It becomes page 0 of the flipper.
     */
    private void loadViews() {
        tabTransparent = new ViewGroup(getContext()) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
            }
        };

        tabTransparent.setId(R.id.mainViewGroupTabTransparent);
        tabTransparent.setBackgroundColor(Color.TRANSPARENT);
        viewAnimator.addView(tabTransparent, TabViews.VIEW_TRANSPARENT);
    }



    /**
     * Logs the given size and the measure-spec mode of each dimension by name, then measures as a
     * normal FrameLayout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        Log.v(LOG_TAG, String.format("w: %s | h: %s", w, h));

        int msm_h = MeasureSpec.getMode(heightMeasureSpec);
        int msm_w = MeasureSpec.getMode(widthMeasureSpec);

        Map<Integer, String> modesMap = new HashMap<>();
        modesMap.put(MeasureSpec.AT_MOST, "AT_MOST");
        modesMap.put(MeasureSpec.EXACTLY, "EXACTLY");
        modesMap.put(MeasureSpec.UNSPECIFIED, "UNDEFINED");

        Log.v(LOG_TAG, "msm_h: " + modesMap.get(msm_h));
        Log.v(LOG_TAG, "msm_w: " + modesMap.get(msm_w));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Lets FrameLayout lay out children, then places them by hand. For example, with w 1080, h
     * 1920, a MainActivity host and dp2px(30) returning 90, the anchor is (540, 1050). If monitorR
     * is 540, the monitor spans 0 to 1080 across and 510 to 1590 down.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (w == 0 || h == 0) {
            w = r - l;
            h = b - t;
        }

        anchorPoint = new Point();
        anchorPoint.x = w / 2;

        Activity activity = getActivity();
        Utils utils = Utils.getInstance(getContext());
        // Vertical shift of the anchor by host type: 30 dp up for HeartRateResolverActivity, 30 dp
        // down for MainActivity, 20 dp up otherwise.
        if (activity instanceof HeartRateResolverActivity) {
            anchorPoint.y = h / 2 - utils.dp2px(30);
        } else if ((activity instanceof MainActivity) ) {
            anchorPoint.y = h / 2 + utils.dp2px(30);
        }else{
            anchorPoint.y = h / 2 - utils.dp2px(20);
        }

        if (monitorR == -1) {
            monitorR = utils.dp2px(180);
        }

        final int tabTitlesHeight = utils.dp2px(50);
        final int topMeasure = 0 + utils.dp2px(20);
        // The overlay is laid out 20 dp below the top, at its measured height, only while the
        // flipper shows page 0 and the overlay was added.
        if (viewAnimator.getDisplayedChild() == 0) {
               if(!fromOnBoarding) {
                   overlay.layout(0, topMeasure, r - l, topMeasure + overlay.getMeasuredHeight());
               }
        }
        // The transparent page runs from 12 dp above the top to 50 dp above the bottom of the
        // stored height.
        int tabTransparentTopOffset = utils.dp2px(-12);

        int tabTransparentBottomOffset = h - tabTitlesHeight;
        layoutViews(0, tabTransparentTopOffset, r - l, tabTransparentBottomOffset);

        monitor.layout(anchorPoint.x - monitorR, anchorPoint.y - monitorR, anchorPoint.x + monitorR, anchorPoint.y + monitorR);
        // On small screens the go-premium view is hidden on every layout pass.
        if (Utils.isSmallSizedScreen(getContext())) {
            if (goPremiumView != null) {
                goPremiumView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses positioning by the app's package name, compared ignoring case. The first listed name
     * repositions only when not from onboarding, the second always does, and the third defers to
     * positioningForIHR. Any other package name changes nothing.
     */
    public void resetPositioning(){
        Activity activity = getActivity();
        String packageName = activity.getApplicationContext().getPackageName();
        if(packageName.equalsIgnoreCase("com.tellalio.instantheartrate.full")){
            if(!fromOnBoarding) {
                adjustAtNormalPosition();
            }
        }else if(packageName.equalsIgnoreCase("com.tellalio.android.argus")){
            adjustAtNormalPosition();
        }else if(packageName.equalsIgnoreCase("si.modula.android.instantheartrate")){
            positioningForIHR(activity);
        }
    }

    /**
     * Repositions only when hosted by MainActivity and not from onboarding.
     */
    private void positioningForIHR(Activity activity){
        if(activity instanceof MainActivity) {
            if(!fromOnBoarding) {
                boolean showPager = ((MainActivity) activity).showPager;
                adjustAtNormalPosition();
            }
        }
    }

    /**
     * Refreshes presenter and preference state, may show the insight dialog, then loads or reuses
     * the user profile and repositions. Because of onPausedCalled, a resume after a pause can
     * reposition twice.
     */
    public void onResume() {
        if(!fromOnBoarding) {
            mGoPremiumPresenter.onResume();
        }
        //check again AA install or not
        String packageName = "com.tellalio.android.argus";
        appInstalled = appInstalledOrNot(packageName);
        chooseProgram = prefs.isSelectedProgram();
        showDialogFromBoarding = prefs.isOnboarding();
        selectedPrograms = prefs.isSelectedLocalProgram();
        prefs.isShowHeartHealthCircles(true);
        // The dialog needs the onboarding flag, a chosen program of either kind and a session. The
        // onboarding flag is then cleared so the dialog is not shown again on later resumes.
        if(showDialogFromBoarding && (chooseProgram || selectedPrograms) && session != null){
            openDialogView();
            prefs.setOnboarding(false);
            prefs.setInsightView(true);
        }
        // The first load applies the profile only if it is still null when it arrives, so a
        // profile already set by onRetrieved is kept. A known profile repositions at once.
        if(mUserProfile == null) {
            TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(userProfile -> {
                if (mUserProfile == null) {
                    mUserProfile = userProfile;
                    resetPositioning();
                    requestLayout();
                }
            });
        }else{
            resetPositioning();
            requestLayout();
        }
        // After any pause the profile is fetched again and always replaces the stored one.
        if(onPausedCalled){
            TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(userProfile -> {
                mUserProfile = userProfile;
                resetPositioning();
                requestLayout();
            });
        }
    }

    /**
     * Marks that a pause happened and pauses the presenter when the overlay exists.
     */
    public void onPause() {
        onPausedCalled = true;
        if(!fromOnBoarding) {
            mGoPremiumPresenter.onPause();
        }
    }

    /**
     * Only tabTransparent is placed here; the monitor is laid out separately in onLayout.
     */
    private void layoutViews(int l, int t, int r, int b) {
        tabTransparent.layout(l, t, r, b);
    }

    /**
     * Page index of the transparent monitor page inside the flipper.
     */
    public static class TabViews {
        public static final int VIEW_TRANSPARENT = 0;
    }

    /**
     * Listener callback: stores the profile and repositions the overlay, as onResume does.
     */
    @Override
    public void onRetrieved(UserProfile userProfile) {
        this.mUserProfile = userProfile;
        resetPositioning();
        requestLayout();
    }

    /**
     * Casts the go-premium view's params to RelativeLayout params and sets a 46 dp top margin and
     * a 22 dp right margin. Info and settings get fresh 50 by 50 dp params, which drop any
     * alignment rules from the layout file. This needs the views made in addOverlay.
     */
    private void adjustAtNormalPosition(){
        RelativeLayout.LayoutParams rlParamsOnClickImg = (RelativeLayout.LayoutParams) goPremiumView.getLayoutParams();
        Utils utils = Utils.getInstance(getActivity());
        Log.d(LOG_TAG, "adjustAtNormalPosition setMargins");
        rlParamsOnClickImg.setMargins(0, utils.dp2px(46), utils.dp2px(22), 0);
        goPremiumView.setLayoutParams(rlParamsOnClickImg);

        RelativeLayout.LayoutParams rlParamsInfoImg = new RelativeLayout.LayoutParams(utils.dp2px(50), utils.dp2px(50));
        info.setLayoutParams(rlParamsInfoImg);
        RelativeLayout.LayoutParams rlParamsSettingsImg = new RelativeLayout.LayoutParams(utils.dp2px(50), utils.dp2px(50));
        settings.setLayoutParams(rlParamsSettingsImg);
    }

    /**
     * Asks the PackageManager for the package; NameNotFoundException means it is not installed.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * openDialogView stays true while the insight dialog is up; only the OK button resets it.
     */
    private void openDialogView(){
        openDialogView = true;

        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.better_insight_title);
        dialogBuilder.setMessage(R.string.better_insight_message);
        dialogBuilder.setPositiveButton(getActivity().getString(R.string.action_ok), (dialog, which) -> {
            dialog.dismiss();
            openDialogView = false;
        });
        dialogBuilder.create().show();
    }
}
